#!/usr/bin/env bash
# What the Android build tools would do, for Maven (called by pom.xml in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}, puts their
# classes on the class paths and compiles the app's and the AARs' resources with Debian's aapt
# into the resource apk that Robolectric reads and an R class for each library package. The app's
# own R.java is committed: the build fails if aapt gives its resources other ids.
# Usage: build/android.sh TARGET_DIR ANDROID_ALL_JAR
set -euo pipefail
target=$1
android_all=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/android
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work/unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

resources=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        dir=$work/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 does not know AAPT2's shorthand <id name="x"/>.
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            resources+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# Framework attributes that the AARs use and Debian's framework-res (API 29) lacks, declared in a
# tiny "android" package at the ids that android-all gives them.
mkdir -p "$work/framework-extra/res/values"
javap -classpath "$android_all" -constants 'android.R$attr' > "$work/attrs.txt"
aapt dump resources "$framework" | grep -o 'android:attr/[A-Za-z]*' > "$work/framework-attrs.txt"
{
    echo '<resources>'
    for attr in $(grep -rhoE 'android:[A-Za-z]+' "$work/unpacked"/*/res | sort -u | cut -d: -f2); do
        if ! grep -qx "android:attr/$attr" "$work/framework-attrs.txt"; then
            id=$(sed -n "s/.* $attr = \(-\?[0-9]*\);/\1/p" "$work/attrs.txt")
            [ -n "$id" ] && printf '<public type="attr" name="%s" id="0x%08x"/><attr name="%s"/>\n' \
                "$attr" "$id" "$attr"
        fi
    done
    echo '</resources>'
} > "$work/framework-extra/res/values/attrs.xml"
echo '<manifest package="android"/>' > "$work/framework-extra/AndroidManifest.xml"
# aapt warns at length about the extra package's ids: its log is shown only when it fails.
quiet() { "$@" 2> "$work/aapt.log" || { cat "$work/aapt.log" >&2; exit 1; }; }
quiet aapt package -f -x -M "$work/framework-extra/AndroidManifest.xml" -S "$work/framework-extra/res" \
    -I "$framework" -F "$work/framework-extra.apk"

quiet aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I "$framework" -I "$work/framework-extra.apk" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

# aapt's copy of the app's R is only compared with the committed one, not compiled.
generated=$target/generated-sources/r/de/galvefen/mpc1001remote/R.java
committed=src/main/java/de/galvefen/mpc1001remote/R.java
ids() { awk '/class [a-z]+ /{type=$5} /int [A-Za-z_0-9]+ *= *0x/{gsub(/[=;]/," "); print type"."$(NF-1)" "$NF}' "$1" | sort; }
drift=$(join <(ids "$committed") <(ids "$generated") | awk '$2 != $3')
if [ -n "$drift" ]; then
    echo "R.java: resource ids differ from aapt's (name, committed, compiled):" >&2
    echo "$drift" >&2
    exit 1
fi
rm "$generated"
