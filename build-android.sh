#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, makes R
# and the resource APK with aapt, and writes the test_config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
pkg=com.mivorio.dev623845.app1068115
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-res"
res_args=() extra=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  # test-scoped AARs (androidx.test) go on the test class path only (surefire adds aar-test-classes)
  case "$name" in androidx.test.*) dest="$out/aar-test-classes" ;; *) dest="$out/classes" ;; esac
  tmp="$out/aar-res/$name"
  rm -rf "$tmp" && mkdir -p "$tmp"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$dest"
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    res_args+=(-S "$tmp/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
done
ap="$out/$pkg.ap_"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$ap"
root=$(pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$ap
android_custom_package=$pkg
PROPS
