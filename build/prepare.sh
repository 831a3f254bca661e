#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AAR libraries on the classpath, compiles
# their resources and ours with aapt into R classes and target/resources.ap_, writes Robolectric's
# test_config.properties, builds the native stand-ins of stubs/native into target/native, and copies
# the sources that compile into target/src (less the files in the exclusion list given as $2).
set -euo pipefail
base=$1
exclude=${2:-}
target=$base/target
aars=$target/aar
work=$target/aar-unpacked
gen=$target/generated-sources/r
classes=$target/classes
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work" "$gen" "$classes" "$target/test-classes/com/android/tools" "$target/native"

resargs=()
packages=(com.bd.dvrkit git.my.lib git.my.map com.zallalor.cardvr.libdvrcore)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects three things in these libraries' resources
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# test-only AARs (Robolectric's androidx.test): classes only
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$aars/$(basename "$aar")" ] || continue
  dir=$work/test-$(basename "$aar" .aar)
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
    touch "$dir/.done"
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.bd.phonedvr
EOF

# native stand-ins: stubs/native/<lib>.c -> target/native/lib<lib>.so
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  lib=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$lib.so" "$c"
done

# sources that compile: src/main/java less the exclusion list
rm -rf "$target/src" && mkdir -p "$target/src"
cp -r "$base/src/main/java/." "$target/src/"
for f in $exclude; do rm -f "$target/src/$f"; done
