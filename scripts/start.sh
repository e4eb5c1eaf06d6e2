#!/usr/bin/env bash
# The start command: the push broker on this machine (Debian's mosquitto, 127.0.0.1:1883), then the program
# in its host (src/test/java/com/oblerio/yixin/StartProgram.java): screens and texts are printed, pictures
# go to target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883
mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "$@"
