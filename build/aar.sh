#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes) and has Debian's aapt
# make R for the app, the base library and every AAR package, plus the resource package Robolectric reads.
set -euo pipefail
aar=$1 target=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
while IFS= read -r f; do d=${f%.aar}; [ -d "$d" ] || unzip -qo "$f" -d "$d"; done < <(find "$aar" -name '*.aar')
res=() pkgs=com.hotpost.www.jyxcodelibrary
while IFS= read -r jar; do unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done \
  < <(find "$aar" -name '*.jar' -path '*classes.jar' -o -name '*.jar' -path '*/libs/*')
while IFS= read -r m; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
done < <(find "$aar" -name AndroidManifest.xml | sort)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$pkgs"
