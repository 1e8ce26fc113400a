#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs, makes R and the resource
# package with aapt, builds the JNI library with g++, and points Robolectric at the results.
# Argument: the JDK's home (its include/jni.h).
set -euo pipefail
cd "$(dirname "$0")"
jdk=$1
t=target
mkdir -p $t/classes $t/generated-sources/r $t/native $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    [ -f "$dir/classes.jar" ] && (cd $t/classes && jar xf "../../$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$extra" -F $t/resources.ap_
g++ -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" src/main/cpp/native-lib.cpp \
    -o $t/native/libnative-lib.so
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ru.telvidor.oasispokerbonuscalculator
PROPS
