#!/usr/bin/env bash
# Unpacks the AARs that the pom copied into target/aar, puts their classes on the class paths
# and runs Debian's aapt to make R and the resource apk that Robolectric loads.
# Called by the pom (exec-maven-plugin) with the JDK's jar tool as its argument.
set -euo pipefail
jar=$1
cd target
unpack() { # $1: folder of AARs, $2: folder that takes their classes
  mkdir -p "$2"
  for aar in aar/$1/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "../$(basename "$aar")")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && "$jar" xf "../$j")
    done
    rm -rf "$2/META-INF"
  done
}
unpack main classes
unpack test test-classes
res=() packages=()
for dir in aar/main/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
