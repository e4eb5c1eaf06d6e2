#!/usr/bin/env bash
# Builds the native library yixin-libs (src/main/c) and the stand-in magitor-record (stubs/) for the
# machine that runs the build, into target/native/libyixin-libs.so and libmagitor-record.so; put that
# directory on java.library.path. Needs gcc, a JDK and Debian's libmp3lame-dev.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o target/native/libyixin-libs.so src/main/c/yixin-libs.c -lmp3lame
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o target/native/libmagitor-record.so stubs/com/oblerio/yixin/iot/magitor/magitor-record.c
