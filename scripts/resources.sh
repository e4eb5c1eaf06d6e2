#!/usr/bin/env bash
# Runs from Maven's generate-sources phase (see pom.xml).
# Unpacks the AARs that Maven fetched into target/aar (and target/aar-test for test-only ones):
# their classes go onto the class path (target/classes, or target/test-classes), and Debian's aapt
# links their resources with the app's against framework-res.apk. aapt writes R for the app, for
# com.oblerio.yixin.common, .core and .login (the same ids), which files import, and for each library, and the
# resource package target/resources.ap_ that Robolectric loads (src/test/resources/com/android/tools).
# With an argument DIR it only writes R into DIR from the AARs unpacked before (scripts/errors.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
out=${1:-}
if [ -z "$out" ]; then
  rm -rf $T/aar-unpacked $T/generated-sources/r
  mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r
  for aar in $T/aar-test/*.aar; do
    n=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$T/aar-unpacked/$n"
    dest=$T/classes
    [ -e "$T/aar/$n.aar" ] || { dest=$T/test-classes; touch "$T/aar-unpacked/$n/test-only"; }
    for j in "$T/aar-unpacked/$n"/classes.jar "$T/aar-unpacked/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
  done
fi
res=()
pkgs=(com.oblerio.yixin.common com.oblerio.yixin.core com.oblerio.yixin.login)
for d in $T/aar-unpacked/*; do
  [ -e "$d/test-only" ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "${out:-$T/generated-sources/r}"
apk=(-F $T/resources.ap_)
[ -n "$out" ] && apk=()
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "${out:-$T/generated-sources/r}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  "${apk[@]}"
