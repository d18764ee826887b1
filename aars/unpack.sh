#!/bin/bash
# Unzips each AAR: classes.jar into target/classes (test-only AARs: target/test-classes),
# res/ into target/res/<name>, and lists each library's package for aapt's --extra-packages.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf res unpacked && mkdir -p classes test-classes res unpacked
: > packages.txt
for dir in aar test-aar; do
  out=classes; [ "$dir" = test-aar ] && out=test-classes
  for aar in "$dir"/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "unpacked/$name"
    [ -f "unpacked/$name/classes.jar" ] && unzip -q -o "unpacked/$name/classes.jar" -d "$out"
    if [ "$dir" = aar ] && [ -d "unpacked/$name/res" ] && [ -n "$(ls -A "unpacked/$name/res")" ]; then
      cp -r "unpacked/$name/res" "res/$name"
      # Debian's aapt reads <item type="id"> but not the newer <id> tag
      find "res/$name" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "unpacked/$name/AndroidManifest.xml" | head -1 >> packages.txt
    fi
  done
done
