#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the support library's AARs, puts their classes beside the
# app's (test AARs beside the tests') and compiles the app's res with theirs into R and resources.ap_.
set -euo pipefail
t=target
res=() pkgs=()
for scope in main test; do
  dest=$t/classes; [[ $scope == test ]] && dest=$t/test-classes
  mkdir -p "$dest"
  for aar in "$t/aar/$scope"/*.aar; do
    [[ -f $aar ]] || continue
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -d "$dest"
    done
    if [[ $scope == main && -d $d/res ]]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
gen=$t/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$gen" -F $t/resources.ap_
# The first commit holds com/RalneRia/Manifest.java already; aapt writes one per package.
find "$gen" -name Manifest.java -delete
