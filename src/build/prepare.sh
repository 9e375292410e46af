#!/bin/bash
# Does for the Maven build what it cannot do itself: unpacks the AARs, takes the page indicator from
# its apklib, links the resources with aapt into R and target/resources.ap_ (which Robolectric
# reads), and builds the native helper stand-in.
set -e
T=target
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/vpi/com/viewpagerindicator $T/vpi-res/values \
  $T/native $T/tmp $T/test-classes/com/android/tools
res=(); pkgs=com.viewpagerindicator
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
apklib=$T/aar/library-2.4.1.apklib
unzip -qjo $apklib src/com/viewpagerindicator/LinePageIndicator.java src/com/viewpagerindicator/PageIndicator.java \
  -d $T/vpi/com/viewpagerindicator
unzip -qjo $apklib res/values/vpi__attrs.xml res/values/vpi__defaults.xml -d $T/vpi-res/values
# what Jetifier does: the old support library's names in the androidx ones
sed -i -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/' \
  -e 's/android\.support\.v4\.view\./androidx.core.view./' $T/vpi/com/viewpagerindicator/*.java
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -S $T/vpi-res \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $pkgs
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o $T/native/libhelper.so stubs/helper.c
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.selmera\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
