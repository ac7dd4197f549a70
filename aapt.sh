#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that target/aar holds, puts its classes in
# target/classes, then one aapt call makes R for the app and for each AAR that has resources, and
# packs the resources and assets into target/chineseineurope.ap_, which Robolectric loads.
# $1: the framework-res.apk to link against.
set -e
cd target/aar
mkdir -p ../classes ../generated-sources/r
res=() pkgs=()
for aar in *.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d ../classes -x 'META-INF/*'; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "target/aar/$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
cd ../..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$1" -J target/generated-sources/r -F target/chineseineurope.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
