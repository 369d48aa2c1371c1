#!/usr/bin/env bash
# Build step (called by Maven at generate-sources with the build folder): unpacks the AARs that
# Maven copied into <build>/aars, puts their classes in <build>/aar-classes (kotlinc's class path,
# see pom.xml) and <build>/classes (javac's and the tests'; androidx.test monitor's go to
# <build>/test-classes), links the app's resources with every AAR's res through Debian's aapt
# and points Robolectric at the result.
set -e
T=$(realpath -m "${1:-target}")
if [ ! -f "$T/aar-classes.ok" ]; then
  rm -rf "$T/aar" "$T/aar-classes"
  mkdir -p "$T/aar" "$T/aar-classes" "$T/classes" "$T/test-classes"
  for f in "$T"/aars/*.aar; do
    n=$(basename "$f" .aar); d=$T/aar/$n
    unzip -qo "$f" -d "$d"
    out=$T/aar-classes; case "$n" in monitor-*) out=$T/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' && \
      { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true; }
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  done
  cp -r "$T/aar-classes/." "$T/classes/"
  touch "$T/aar-classes.ok"
fi
rm -rf "$T/res-fixed" "$T/generated-sources/r"
mkdir -p "$T/res-fixed" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=""; P=""
for d in "$T"/aar/*; do
  n=$(basename "$d"); case "$n" in monitor-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    cp -r "$d/res" "$T/res-fixed/$n"; S="$S -S $T/res-fixed/$n"
    P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
# aapt 1 rejects four things in today's AARs (see README)
find "$T/res-fixed" -name '*.xml' -path '*values*' | xargs sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g'
find "$T/res-fixed" -name '*.xml' -path '*layout*' | xargs sed -i 's#"@id/#"@+id/#g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "${P#:}" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorridex.tv
P
