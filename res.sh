#!/bin/bash
# unpack the AARs Maven copied, put their classes into target/classes, and link all res with aapt
set -e
mkdir -p target/generated-sources/r target/res target/classes
S=""; P=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d target/classes -x "META-INF/*" || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk --extra-packages "com.renrera.common$P" -F target/res/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.briroza.nuskin\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/res/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
