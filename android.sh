#!/bin/bash
# Android build step run by Maven (exec-maven-plugin, generate-sources), from the project dir.
# $1: the manifest merger's classpath (the exec plugin's dependencies).
# 1. unpack the AARs copied by maven-dependency-plugin; classes -> target/aar/classes-{main,test} (given to kotlinc
#    via -classpath in the pom, as kotlinc drops its own output dir) and also target/classes, target/test-classes (javac, surefire)
# 2. merge the app's manifest with the main-scope libraries' manifests into target/AndroidManifest.xml
# 3. compile app + library resources with Debian aapt into target/resources.ap_, R.java for the app and every library package
# 4. write Robolectric's com/android/tools/test_config.properties
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
STAMP=$T/aar/.done
if [ ! -f $STAMP ] || [ -n "$(find pom.xml android.sh src/main/res src/main/AndroidManifest.xml -newer $STAMP | head -1)" ]; then
  rm -rf $T/aar $T/generated-sources/aapt; mkdir -p $T/aar/classes-main $T/aar/classes-test $T/generated-sources/aapt
  resargs=(); pkgs=(); libs=()
  for kind in main test; do
    out=$T/aar/classes-$kind
    for f in $T/aars/$kind/*.aar; do
      d=$T/aar/$(basename $f .aar)
      unzip -q -o $f -d $d
      for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -q -o $j -d $out; fi; done
      if [ $kind = main ] && [ -f $d/AndroidManifest.xml ]; then libs+=($d/AndroidManifest.xml); fi
      if [ -d $d/res ]; then
        # Debian aapt (aapt1, API 29 framework): rewrite aapt2-only <id name=".."/>, drop attrs newer than API 29,
        # replace API 31 system colors/dimens (glance values-v31, drawable-v31) with fixed values
        { grep -rlE '<id name=|android:(lStar|clipToOutline)|@android:(color|dimen)/system_' $d/res || true; } | xargs -r sed -i -E \
          -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
          -e '/<(attr|item) name="android:(lStar|clipToOutline)"/d' -e 's/ android:(lStar|clipToOutline)="[^"]*"//g' \
          -e 's#@android:color/system_[a-z0-9_]+#@android:color/darker_gray#g' -e 's#@android:dimen/system_app_widget_[a-z_]+#16dp#g'
        resargs+=(-S $d/res)
      fi
      if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
    done
  done
  # javac and surefire take the output dirs: copy the classes there too
  mkdir -p $T/classes $T/test-classes; cp -r $T/aar/classes-main/. $T/classes/; cp -r $T/aar/classes-test/. $T/test-classes/
  java -cp "$1" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml --libs "$(IFS=:; echo "${libs[*]}")" \
    --property MIN_SDK_VERSION=26 --property TARGET_SDK_VERSION=34 --placeholder applicationId=com.renvavik.android \
    --out $T/AndroidManifest.xml
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay --non-constant-id \
    -M $T/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
    -I $FW -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages "$extra"
  touch $STAMP
fi
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renvavik.android
PROPS
