#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes.jar on the class path (target/classes), and runs Debian's aapt:
# R.java for the app and for each library with resources, and target/resources.apk, which
# Robolectric loads through com/android/tools/test_config.properties.
set -e
framework=$1
root=$PWD
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=()
packages=()
for aar in "$root"/target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J target/generated-sources/r -F target/resources.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.belritec.wangxiao
PROPS
