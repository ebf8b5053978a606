#!/bin/sh
# Starts the DNS stand-in (Debian's bind9 "named") in the background: authoritative for
# the domain of DnsMinion.SYSTEM and lda.test. (zone files in stubs/dns/), 127.0.0.1 port 5353 udp+tcp,
# no recursion. Run as root, from any folder. Point the agent at it with -Ddns.server=127.0.0.1:5353.
#
# Environment (all optional):
#   LDA_DNS_PORT         port to listen on (default 5353)
#   LDA_DNS_DIR          run folder for the generated config, zones, pid and log (default /tmp/lda-dns)
#   LDA_CTRL_SRV_TARGET  IPv4 address written as target of the SRV record _ctrl._tcp (default: the
#                        address of the first non-loopback interface; see stubs/dns/lda.test.zone)
#   LDA_CTRL_HTTPS_PORT  https port of the control service stand-in (default 443)
#   LDA_CTRL_HTTP_PORT   http port of the control service stand-in (default 8080)
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
# the zone that holds DnsMinion.SYSTEM ("system.<zone>"), read from the agent's source
SYSTEM_ZONE=$(sed -n 's/.*String SYSTEM = "system\.\(.*\)";/\1/p' "$HERE/../src/main/java/de/norrotor/lda/utils/DnsMinion.java")
PORT=${LDA_DNS_PORT:-5353}
DIR=${LDA_DNS_DIR:-/tmp/lda-dns}
HTTPS_PORT=${LDA_CTRL_HTTPS_PORT:-443}
HTTP_PORT=${LDA_CTRL_HTTP_PORT:-8080}

command -v named >/dev/null || { echo "named not found: apt-get install -y bind9" >&2; exit 1; }
command -v dig >/dev/null || { echo "dig not found: apt-get install -y dnsutils" >&2; exit 1; }

TARGET=${LDA_CTRL_SRV_TARGET:-}
if [ -z "$TARGET" ]; then
	TARGET=$(ip -4 -o addr show scope global 2>/dev/null | awk '{ split($4, a, "/"); print a[1]; exit }')
fi
if [ -z "$TARGET" ]; then
	TARGET=127.0.0.1
	echo "warning: no non-loopback IPv4 address found, SRV target is 127.0.0.1 (the agent's MAC probe will fail)" >&2
fi

if [ -f "$DIR/named.pid" ] && kill -0 "$(cat "$DIR/named.pid")" 2>/dev/null; then
	echo "named already running (pid $(cat "$DIR/named.pid")); stop it with: kill $(cat "$DIR/named.pid")" >&2
	exit 1
fi

mkdir -p "$DIR"
rm -f "$DIR/named.pid"
[ "$HTTPS_PORT" = 443 ] && HTTPS_SUFFIX="" || HTTPS_SUFFIX=":$HTTPS_PORT"
[ "$HTTP_PORT" = 80 ] && HTTP_SUFFIX="" || HTTP_SUFFIX=":$HTTP_PORT"
sed -e "s|@DIR@|$DIR|g" -e "s|@PORT@|$PORT|g" -e "s|@SYSTEM_ZONE@|$SYSTEM_ZONE|g" "$HERE/dns/named.conf.in" > "$DIR/named.conf"
cp "$HERE/dns/system.zone" "$DIR/system.zone"
sed -e "s|@SRV_TARGET@|$TARGET|g" -e "s|@HTTPS_PORT@|$HTTPS_SUFFIX|g" -e "s|@HTTP_PORT@|$HTTP_SUFFIX|g" \
	"$HERE/dns/lda.test.zone" > "$DIR/lda.test.zone"

named-checkconf -z "$DIR/named.conf" >/dev/null
# named daemonizes itself and writes its pid file
named -c "$DIR/named.conf"

i=0
until dig +short +time=1 +tries=1 @127.0.0.1 -p "$PORT" "system.$SYSTEM_ZONE" TXT 2>/dev/null | grep -q lda.test; do
	i=$((i + 1))
	if [ "$i" -ge 30 ]; then
		echo "named does not answer on 127.0.0.1:$PORT, see $DIR/named.log" >&2
		exit 1
	fi
	sleep 0.5
done

PID=$(cat "$DIR/named.pid")
echo "DNS stand-in (named, pid $PID) answers on 127.0.0.1:$PORT udp+tcp; SRV target $TARGET; log $DIR/named.log"
echo "agent option: -Ddns.server=127.0.0.1:$PORT"
echo "stop with: kill $PID"
