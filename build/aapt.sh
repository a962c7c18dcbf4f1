#!/usr/bin/env bash
# Makes R and the resource table with Debian's aapt, and puts the aar classes on the classpaths.
# Called by Maven in generate-sources with the build directory as its argument.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
# Each aar copied by the dependency plugin is unpacked into a folder of its own.
for kind in aars test-aars; do
  for file in "$target/$kind-files"/*.aar; do
    [ -e "$file" ] || continue
    dir="$target/$kind/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
  done
done
res_args=()
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")
packages="com.jph.takephoto:com.lantavel.view:com.photoselector"
for aar in "$target"/aars/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes" >/dev/null
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
for aar in "$target"/test-aars/*/; do
  [ -d "$target/aars/$(basename "$aar")" ] && continue
  [ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -x 'META-INF/*' -d "$target/test-classes" >/dev/null
done
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" --auto-add-overlay \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.excoord.little.littleant_eldania
PROPS
