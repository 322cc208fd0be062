#!/usr/bin/env bash
# Prepares what Maven alone can't: the classes of the AndroidX AARs,
# R and resources.ap_ from Debian's aapt, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. each AAR: classes into target/classes, res/ and package for aapt
mkdir -p $T/classes $T/aar-x
res_args=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    # Debian's aapt knows only the older form of id items, and its framework lacks android:lStar
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"/d' {} +
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

# 2. R (package com.solvizo.autologin.official) and the resource APK
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --custom-package com.solvizo.autologin.official --extra-packages "$extra" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_

# 3. Robolectric reads the manifest and resources from here
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.solvizo.autologin.official
PROPS
