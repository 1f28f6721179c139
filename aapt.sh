#!/bin/sh
# Unzips the AARs (classes into target/classes, res/ to aapt), builds R and the resource apk, and tells Robolectric where they are.
set -e
cd target/aar
unzip -o -q monitor.aar classes.jar -d monitor
for a in stickylistheaders materialish-progress systembartint; do
  unzip -o -q $a.aar classes.jar 'res/*' -d $a 2>/dev/null || unzip -o -q $a.aar classes.jar -d $a
  unzip -o -q $a/classes.jar -d ../classes -x 'META-INF/*'
done
cd ../..
mkdir -p target/generated-sources/r target/test-classes/com/android/tools src/main/assets
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -S target/aar/stickylistheaders/res -S target/aar/materialish-progress/res -S target/aar/systembartint/res --auto-add-overlay \
  --extra-packages open.lib.supplies:se.emilsjolander.stickylistheaders:com.pnikosis.materialishprogress \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
