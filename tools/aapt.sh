#!/usr/bin/env bash
# Resource step of the build (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, runs Debian's aapt once over src/main/res and the AARs' res,
# writes every R class to target/generated-sources/r, the resource table to target/resources.ap_ and
# Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
# R packages that the code imports besides the app's own; all of them come from src/main/res.
extra=com.chat.kit:com.cytetor.core:com.cytetor.live:com.evdano.anim:com.quavovo.ailive:com.quavovo.dialog
extra=$extra:com.quavovo.live:drl.arch.hybrid:com.andremion.louvre:droidninja.filepicker
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
for aar in "$t"/aar/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # The old support libraries declare the same attributes as their androidx successors in another format,
    # which aapt refuses: their R classes are made from the androidx resources of the same names.
    case $(basename "$aar") in
      com.android.support.*|android.arch.*) ;;
      *) res+=(-S "$d/res") ;;
    esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    extra=$extra:$pkg
  fi
done
# Robolectric reads the assets from the resource table's package, so they go into it too.
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors "${assets[@]}" \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -F "$t/resources.ap_"
# aapt writes no directory entries, and Robolectric lists an asset folder only from one (else its files' paths):
# add one per folder, so that AssetManager.list names the folders as on a device.
rm -rf "$t/asset-dirs"
if [ -d src/main/assets ]; then
  (cd src/main && find assets -type d -exec mkdir -p "$t/asset-dirs/{}" \;)
  jar uf "$t/resources.ap_" -C "$t/asset-dirs" assets
fi
{
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_custom_package=com.cytetor.quavovo"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$t/test-classes/com/android/tools/test_config.properties"
