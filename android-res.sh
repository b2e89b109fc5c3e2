#!/bin/bash
# Run by Maven before compiling: unpacks the AARs in target/aar, puts their classes where javac and
# the tests see them, and has Debian's aapt build target/resources.ap_, the libraries' R classes
# and the merged assets.
set -e
cap=$1  # Capacitor's src/main, given by the pom
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    # Debian's aapt knows no <id name="x"/> tag.
    grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's/<id \(name="[^"]*"\)/<item type="id" \1/g'
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ "$p" = androidx.vectordrawable.animated ] || pkgs+=("$p")
done
mkdir -p target/assets target/generated-sources/r
cp -r src/main/assets/. $cap/assets/. target/assets/
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S $cap/res "${res[@]}" \
  --auto-add-overlay -I target/aar/android-all-*.jar -A target/assets -F target/resources.ap_ \
  -J target/generated-sources/r --custom-package com.getcapacitor.android \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
