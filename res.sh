#!/bin/bash
# unpack the AARs Maven copied, put their classes into the classes folder, and link all res with aapt
# usage: res.sh [build dir, default target]
set -e
T=${1:-target}
mkdir -p $T/generated-sources/r $T/res $T/classes
S=""; P=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" || [ $? = 11 ]; }
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk --extra-packages "com.renrera.common$P" -F $T/res/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.briroza.nuskin\n' \
  "$PWD/src/main/AndroidManifest.xml" "$(cd $T && pwd)/res/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
