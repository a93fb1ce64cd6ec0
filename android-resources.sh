#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes (the
# androidx.test ones in target/test-classes), and links the resources with Debian's aapt2. The ids
# of the committed R classes are kept through a stable-ids file derived from them; the app's own R
# that aapt2 writes is deleted, the libraries' R classes stay in target/generated-sources/aapt.
set -e
T=target
A=$T/aars
G=$T/generated-sources/aapt
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aapt $G
mkdir -p $A/x $T/aapt $G $T/classes $T/test-classes/com/android/tools $T/tmp

for f in $A/*.aar; do
  n=$(basename "$f" .aar)
  d=$A/x/$n
  rm -rf "$d"
  unzip -qo "$f" -d "$d"
  case $n in
    androidx.test.*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
  if [ "$out" = $T/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/aapt/lib-$n.zip"
  fi
done

# Debian's framework-res.apk (API 29) lacks android:attr/lStar; stubs/android-lstar declares it.
aapt package -f -x -M stubs/android-lstar/AndroidManifest.xml -S stubs/android-lstar/res -F $T/aapt/lstar.apk

for r in src/main/java/com/example/a961tv/R.java src/main/java/androidx/recyclerview/R.java; do
  awk '/class [a-z]+ / { type = $5 }
       /static int [A-Za-z_0-9]+ = 0x/ {
         name = $4; if (type == "style") gsub(/__/, ".", name)
         id = $6; sub(/;/, "", id)
         print "com.example.a961tv:" type "/" name " = " id
       }' $r
done > $T/aapt/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/aapt/app.zip
libs=()
for z in $T/aapt/lib-*.zip; do libs+=(-R "$z"); done
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml \
  -I $FRAMEWORK -I $T/aapt/lstar.apk --stable-ids $T/aapt/stable-ids.txt --java $G \
  --extra-packages androidx.activity:androidx.coordinatorlayout:androidx.core:androidx.customview.poolingcontainer:androidx.fragment:androidx.leanback:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.media:androidx.media3.exoplayer:androidx.media3.ui:androidx.savedstate:androidx.startup:com.bumptech.glide \
  -o $T/resources.ap_ $T/aapt/app.zip "${libs[@]}"
rm $G/com/example/a961tv/R.java

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.example.a961tv\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
