#!/usr/bin/env bash
# Android's build step, done with Debian's aapt2: puts the classes of the AARs that Maven copied to
# target/aar on the class path, links their res with the app's into R.java and the resources apk,
# and tells Robolectric where that apk and the manifest are.
set -e
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/r
mkdir -p $t/aar-x $t/r $t/classes $t/test-classes/com/android/tools
res=()
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" classes.jar 'res/*' -d "$d" 2>/dev/null || [ $? = 11 ]
  case $d in *androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo "$d/classes.jar" -d $out
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$d/res.zip"
    res+=(-R "$d/res.zip")
  fi
done
aapt2 compile --dir src/main/res -o $t/aar-x/app.zip
aapt2 link -I $fw --auto-add-overlay --manifest src/main/AndroidManifest.xml --java $t/r \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -o $t/app.ap_ "${res[@]}" $t/aar-x/app.zip
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=calderel.com.calderel\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
