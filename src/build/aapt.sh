#!/usr/bin/env bash
# Unpacks the support library AARs that Maven leaves off the class path (their classes into
# target/classes, androidx.test's into target/test-classes) and runs Debian's aapt: R for the app
# and each library package, and target/app.ap_ (resources and assets) that Robolectric reads.
set -euo pipefail
T=$1
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
args=(-S src/main/res); pkgs=()
for f in "$T"/aar/*/*.aar; do
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  case "$d" in */test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
  [ "$out" = "$T/classes" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/app.ap_" ${extra:+--extra-packages "$extra"}
