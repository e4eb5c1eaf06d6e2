#!/usr/bin/env bash
# Compiles every folder of the first commit at once, with stubs/ and a fresh R, outside the build's
# excludes, and prints the compiler's errors grouped by part (the parts in ../shared/parts/).
# Usage: scripts/errors.sh [PART...]   e.g. scripts/errors.sh 4   (needs one `mvn test-compile` first)
set -euo pipefail
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
bash scripts/resources.sh "$tmp/r" >/dev/null
find src/main/java/com stubs "$tmp/r" -name '*.java' > "$tmp/sources"
cp="target/classes:$(cat target/classpath.txt)"
javac -J-Xmx3g -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -d "$tmp/out" -cp "$cp" \
  @"$tmp/sources" > "$tmp/log" 2>&1 || true
python3 scripts/errors_by_part.py "$tmp/log" "$@"
