#!/bin/sh
# Starts a user context (`usercontext`) on the current X display ($DISPLAY) with the natives
# stand-in, pointed at the service context running on this machine (rmi_port, default 4287).
# Use the same LDA_STATE_DIR as stubs/start-service.sh, so the service sees this session's user.
# Extra arguments go to java, e.g. -Drmi_port=4287.
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
export LDA_STATE_DIR=${LDA_STATE_DIR:-${LDA_HOME:-/tmp/lda}/natives}
mkdir -p "$LDA_STATE_DIR"
exec java -Djava.library.path="$HERE/natives" -Drmi_host=127.0.0.1 \
	"$@" -jar "$(dirname "$HERE")/target/lda-1.0.0-SNAPSHOT.jar" usercontext
