#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs Debian's aapt
# (v1) to make R for the app, its library and every AAR package, and the resource APK that
# Robolectric reads. Usage: android-resources.sh <maven target dir>
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
classes=$target/classes
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r"

res_args=(-S "$root/src/main/res")
packages=nl.alverex.wemalibrary
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ]; then
        # What aapt v1 cannot read in some AARs (BUILD-NOTES.md).
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/"@id\//"@+id\//g'
        res_args+=(-S "$dir/res")
    fi
    # The first commit's androidx/cardview/R.java stays the one that compiles.
    if [ -n "$package" ] && [ "$package" != androidx.cardview ]; then packages=$packages:$package; fi
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
