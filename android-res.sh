#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aars that Maven copied to target/aars,
# puts their classes on the compile and test classpath (target/classes), makes R for the app and
# the libraries with Debian's aapt v1, and points Robolectric at the manifest and packaged resources.
set -euo pipefail
T=target; U=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$U" "$T/generated-sources/r"; mkdir -p "$U" "$T/classes" "$T/generated-sources/r"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
    d=$U/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# aapt v1 with the API 29 framework does not know three newer forms in the libraries' values
find "$U" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's/android:lStar/android_lStar/g' \
    -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g'
for d in "$U"/*/res/values; do
    grep -q 'name="android_lStar"' "$d"/*.xml 2>/dev/null && ! grep -q '<attr name="android_lStar" format' "$d"/*.xml &&
        printf '<resources><attr name="android_lStar" format="float"/></resources>\n' > "$d/lstar.xml"
done
pk=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
    --extra-packages "$pk" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
