#!/bin/bash
# Before compiling: copies ../src/main/java, less the files named in excluded-sources.txt, into
# target/main-src (and clears the classes of files gone since), and links the resources with
# Debian's aapt into target/resources.ap_ and the R classes under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
root=..
rm -rf target/main-src target/generated-sources/r target/classes && mkdir -p target/main-src target/generated-sources/r
(cd $root/src/main/java && find . -type f) | { grep -v -x -F -f <(sed -e '/^#/d' -e '/^$/d' -e 's|^|./|' excluded-sources.txt) || true; } \
  | (here=$PWD; cd $root/src/main/java && xargs -r cp --parents -t "$here/target/main-src")
res=(-S $root/src/main/res)
for d in $root/aars/target/res/*; do res+=(-S "$d"); done
res+=(-S $root/node_modules/@capacitor/android/capacitor/src/main/res)
packages=com.univtec.cortulua.app:com.syvonex.playerui:com.syvonex.player.sdk:com.getcapacitor.android
packages+=:$(grep -v -x androidx.cardview $root/aars/target/packages.txt | paste -sd:)
aapt package -f -m --auto-add-overlay -M $root/src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  -J target/generated-sources/r --extra-packages "$packages"
