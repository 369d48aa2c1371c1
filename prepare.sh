#!/usr/bin/env bash
# Build step (called by Maven at generate-sources): unpacks the AARs that Maven copied into
# target/aars, puts their classes on the class path (target/classes; androidx.test monitor in
# target/test-classes), links the app's resources with every AAR's res through Debian's aapt
# and points Robolectric at the result.
set -e
T=${1:-target}
rm -rf $T/res-fixed $T/generated-sources/r
mkdir -p $T/aar $T/res-fixed $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=""; P=""
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    out=$T/classes; case "$n" in monitor-*) out=$T/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  fi
  case "$n" in monitor-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    cp -r "$d/res" "$T/res-fixed/$n"; S="$S -S $T/res-fixed/$n"
    P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
# aapt 1 rejects four things in today's AARs (see README)
find $T/res-fixed -name '*.xml' -path '*values*' | xargs sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
find $T/res-fixed -name '*.xml' -path '*layout*' | xargs sed -i 's#"@id/#"@+id/#g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${P#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorridex.tv
P
