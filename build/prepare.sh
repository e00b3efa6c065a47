#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven can't put on a class
# path, builds the bundled database from its SQL, and runs Debian's aapt to make R.java and the
# resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/classes/com/android/tools $T/generated-sources/r
res_args=() ; packages=()
for aar in $(tr ':' '\n' < $T/aars.txt | grep '\.aar$'); do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# framework-res here is API 29: leave out what only later APIs have
rm -rf $T/aar/*/res/*-v3[0-9]*
python3 build/fix_res.py $T/aar/*/res
cp -r src/main/assets/. $T/assets/ 2>/dev/null || true
rm -f $T/assets/maktaba.sqlite
[ -f src/main/sql/maktaba.sql ] && sqlite3 $T/assets/maktaba.sqlite < src/main/sql/maktaba.sql
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A $T/assets -I $FRAMEWORK \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.bellarel.bellarel
PROPS
