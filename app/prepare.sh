#!/bin/bash
# Before compiling: links the resources with Debian's aapt into target/resources.ap_ and the R
# classes under target/generated-sources/r, and clears the classes of files gone since the last build.
set -euo pipefail
cd "$(dirname "$0")"
root=..
rm -rf target/generated-sources/r target/classes && mkdir -p target/generated-sources/r
res=(-S $root/src/main/res)
for d in $root/aars/target/res/*; do res+=(-S "$d"); done
res+=(-S $root/node_modules/@capacitor/android/capacitor/src/main/res)
packages=com.univtec.cortulua.app:com.syvonex.playerui:com.syvonex.player.sdk:com.getcapacitor.android
packages+=:$(grep -v -x androidx.cardview $root/aars/target/packages.txt | paste -sd:)
aapt package -f -m --auto-add-overlay -M $root/src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  -J target/generated-sources/r --extra-packages "$packages"
