#!/bin/sh
# Starts the control service stand-in (stubs/control-service, a Spring Boot jar) in the background:
# https on port 443 (REST under /rs, STOMP at /ws), http on port 8080 (/rpc/deployEnvironment,
# /repository/{agent,console}/<file>, /admin/...). Makes a self-signed certificate for
# CN=localhost (SAN DNS:localhost, IP:127.0.0.1) on first start and builds the jar when missing.
# Run as root (port 443), from any folder.
#
# Environment (all optional):
#   LDA_CTRL_DIR          run folder: cert.pem, key.pem, ctrl.log, ctrl.pid (default /tmp/lda-ctrl)
#   LDA_CTRL_UPDATES_DIR  folder of update files served under /repository/{agent,console}/
#                         (default $LDA_CTRL_DIR/updates, created empty)
#   LDA_CTRL_HTTPS_PORT   https port (default 443; the agent probes port 443 of the SRV target)
#   LDA_CTRL_HTTP_PORT    http port (default 8080)
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${LDA_CTRL_DIR:-/tmp/lda-ctrl}
UPDATES=${LDA_CTRL_UPDATES_DIR:-$DIR/updates}
HTTPS_PORT=${LDA_CTRL_HTTPS_PORT:-443}
HTTP_PORT=${LDA_CTRL_HTTP_PORT:-8080}
JAR=$HERE/control-service/target/control-service-stub.jar

if [ -f "$DIR/ctrl.pid" ] && kill -0 "$(cat "$DIR/ctrl.pid")" 2>/dev/null; then
	echo "control service stand-in already running (pid $(cat "$DIR/ctrl.pid")); stop it with: kill $(cat "$DIR/ctrl.pid")" >&2
	exit 1
fi

if [ ! -f "$JAR" ]; then
	echo "building $JAR"
	(cd "$HERE/control-service" && mvn -q package)
fi

mkdir -p "$DIR" "$UPDATES"
if [ ! -f "$DIR/cert.pem" ] || [ ! -f "$DIR/key.pem" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
		-addext "subjectAltName=DNS:localhost,IP:127.0.0.1" \
		-keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
fi

nohup java -jar "$JAR" \
	--stub.https-port="$HTTPS_PORT" --stub.http-port="$HTTP_PORT" \
	--stub.cert="$DIR/cert.pem" --stub.key="$DIR/key.pem" --stub.updates-dir="$UPDATES" \
	> "$DIR/ctrl.log" 2>&1 &
PID=$!
echo "$PID" > "$DIR/ctrl.pid"

i=0
until curl -sf -o /dev/null "http://127.0.0.1:$HTTP_PORT/rpc/deployEnvironment" \
	&& curl -sf -o /dev/null --cacert "$DIR/cert.pem" "https://localhost:$HTTPS_PORT/rs/hosts/1/hostStatus/controlStates"; do
	i=$((i + 1))
	if [ "$i" -ge 120 ] || ! kill -0 "$PID" 2>/dev/null; then
		echo "control service stand-in does not answer, see $DIR/ctrl.log" >&2
		exit 1
	fi
	sleep 0.5
done

echo "control service stand-in (pid $PID): https://localhost:$HTTPS_PORT (REST /rs, STOMP /ws), http://localhost:$HTTP_PORT (/rpc, /repository, /admin)"
echo "certificate $DIR/cert.pem, update files from $UPDATES, log (with every PATCH) $DIR/ctrl.log"
echo "stop with: kill $PID"
