#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path
# (target/classes), and runs Debian's aapt over src/main/res and every AAR's res/ to make
# the resource table (target/resources.ap_) and the R classes (target/generated-sources/r).
# Its one argument is the build directory (default: target).
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 does not read <id name="x"/> in value files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# Debian's framework-res is API 29; androidx.core's ColorStateListItem names android:lStar
# (API 31). A table of package android that holds just that attribute, at its platform id,
# is handed to aapt beside it.
lstar=$target/lstar
mkdir -p "$lstar/res/values"
echo '<manifest package="android"/>' > "$lstar/AndroidManifest.xml"
cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I "$framework" -I "$lstar/lstar.apk" \
    -J "$gen" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra" \
    2> >(grep -v -e 'For resource 0x01010647, entry index' -e 'entry count inconsistent' >&2)

# src/main/java holds androidx.recyclerview.R$attr, R$styleable and
# androidx.lifecycle.runtime.R$id; they stand for these nested classes.
drop_nested() { # file class...
    local file=$1; shift
    for cls in "$@"; do
        awk -v cls="$cls" '
            $0 ~ "^    public static final class " cls " \\{" { skip = 1; next }
            skip && /^    }/ { skip = 0; next }
            !skip' "$file" > "$file.tmp" && mv "$file.tmp" "$file"
    done
}
drop_nested "$gen/androidx/recyclerview/R.java" attr styleable
drop_nested "$gen/androidx/lifecycle/runtime/R.java" id

# Robolectric reads the resource table and manifest from here.
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.zenlatra.texter
PROPERTIES

# maven-dependency-plugin copies the AARs again on the next build; none stays behind when a
# version changes.
rm -rf "$target/aar"
