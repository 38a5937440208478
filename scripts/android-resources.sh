#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (classes onto the class path), then runs Debian's
# aapt over the app's resources and the AARs' ones: R classes into target/generated-sources/r and the
# resource package target/resources.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
RES=()
PKGS=(com.lordavia.commonui com.lordavia.mi.distancemeter com.lordavia.opensdk.huawei.appservice)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -qo "$aar" -d "$dir"
  out="$T/classes"
  case "$name" in monitor|espresso-idling-resource) out="$T/test-aar-classes";; esac   # Robolectric's, on the test class path only
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --custom-package com.lordavia.camerarange --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
