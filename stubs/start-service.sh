#!/bin/sh
# Starts the service context here: the DNS stand-in (named), the control-service stand-in, then
# `servicecontext` in the foreground with the natives stand-in, a deploy-agent folder holding the
# `metadata` file, and settings pointing it at this machine. Build first with `mvn -B verify`.
# Run as root (port 443), from any folder. Extra arguments go to java, e.g. -Dredirect_ldserver=true.
#
# Environment (all optional): LDA_HOME (run folder, default /tmp/lda), LDA_STATE_DIR (what the
# natives stand-in records, default $LDA_HOME/natives), LDA_OS_OID (default 1).
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$HERE")
LDA_HOME=${LDA_HOME:-/tmp/lda}
export LDA_STATE_DIR=${LDA_STATE_DIR:-$LDA_HOME/natives}
export LDA_AGENT_DIR=${LDA_AGENT_DIR:-$LDA_HOME/agent}
export LDA_CONSOLE_DIR=${LDA_CONSOLE_DIR:-$LDA_HOME/console}
export LDA_DEPLOY_AGENT_DIR=${LDA_DEPLOY_AGENT_DIR:-$LDA_HOME/deploy-agent}

mkdir -p "$LDA_STATE_DIR" "$LDA_AGENT_DIR/bin" "$LDA_CONSOLE_DIR" "$LDA_DEPLOY_AGENT_DIR"
install -m 755 "$HERE/pam-monitor/ldas-pam-monitor.exe" "$LDA_AGENT_DIR/bin/ldas-pam-monitor.exe"
[ -f "$LDA_DEPLOY_AGENT_DIR/metadata" ] ||
	echo "{\"operatingSystem\":{\"oid\":${LDA_OS_OID:-1}}}" > "$LDA_DEPLOY_AGENT_DIR/metadata"

dig +short +time=1 +tries=1 @127.0.0.1 -p 5353 lda.test SOA >/dev/null 2>&1 && [ -n "$(dig +short +time=1 +tries=1 @127.0.0.1 -p 5353 lda.test SOA)" ] ||
	sh "$HERE/start-dns.sh"
curl -s -o /dev/null http://localhost:8080/rpc/deployEnvironment || sh "$HERE/start-control-service.sh"

cd "$LDA_HOME"
exec java -Djava.library.path="$HERE/natives" -Ddns.server=127.0.0.1:5353 -Drmi_host=127.0.0.1 \
	"$@" -jar "$ROOT/target/lda-1.0.0-SNAPSHOT.jar" servicecontext
