#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven copied to target/aars, puts their classes on
# the class path, links all resources with aapt into R.java files and the resource apk Robolectric
# reads, and turns the stand-ins' .aidl files into Java.
# Usage: tools/link-resources.sh <framework-res.apk>, run from the project directory.
set -euo pipefail
framework_res=$1
t=target
rm -rf "$t/aars/x" "$t/generated-sources/r" "$t/generated-sources/aidl"
mkdir -p "$t/aars/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/aidl"

res_args=()
packages=com.talletia.mifavor
for aar in "$t"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aars/x/$name
    unzip -qo "$aar" -d "$dir"
    if [ -e "$t/aars/main/$name.aar" ]; then
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            packages=$packages:$pkg
        fi
    else
        # test-only AARs (androidx.test): classes only
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/test-classes"
    fi
done

aapt package -f -m --auto-add-overlay \
    -J "$t/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S stubs/res "${res_args[@]}" \
    --extra-packages "$packages" \
    -I "$framework_res" \
    -F "$t/resources.ap_"

find stubs/aidl -name '*.aidl' -exec aidl -Istubs/aidl -o"$t/generated-sources/aidl" {} \;

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talletia.floatassist
EOF
