#!/usr/bin/env bash
# Run by Maven before compiling: Maven puts no AAR on a class path, so the AARs that it copied to
# target/aars are unpacked here (androidx.test's into the test classes), and aapt makes R
# and the resources apk that Robolectric reads, with the sliding panel library's resources beside ours.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aars/*.aar; do
  n=$(basename $a .aar)
  rm -rf $t/aar/$n && mkdir -p $t/aar/$n && unzip -qo $a -d $t/aar/$n
  case $n in monitor-*|espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo $t/aar/$n/classes.jar -d $out -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay --extra-packages com.sothree.slidinguppanel.library \
  -M src/main/AndroidManifest.xml -S src/main/res -S $t/aar/library-3.4.0/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jalvadex.crosswords.cryptic\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
