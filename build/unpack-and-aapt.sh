#!/usr/bin/env bash
# Run by Maven at generate-sources (README "How the build works"): unpacks each AAR that
# maven-dependency-plugin copied to target/aars, puts its classes into target/classes, and lets
# aapt make R (the app's and each library's) from src/main/res and the AARs' resources.
set -euo pipefail
T=target
MANIFEST=${MANIFEST:-src/main/AndroidManifest.xml}
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pk=()
for a in $T/aars/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  fi
  if [ ! -f "$d/.unpacked" ] || [ ! -d $T/classes/android ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }  # 11: empty jar
    done
    touch "$d/.unpacked"
  fi
  case "$a" in */androidx.*) continue;; esac  # play-services' androidx twins: classes only, their res clash with support's
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pk[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M "$MANIFEST" -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=rennovo.lf
P
