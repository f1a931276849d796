#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied,
# puts their classes into target/classes, makes R for the app and every library package with
# Debian's aapt, packages the resources (type 0x01 a copy of animator: AnimatorTypeCopy.java) and
# writes the config through which Robolectric finds them.
# Usage: aapt.sh <folder of the copied .aar files> <target folder>
set -euo pipefail
shopt -s nullglob
aars=$1
target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-res
mkdir -p "$target/classes" "$work"

packages=()
res_dirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    touch "$dir/.unpacked"
  fi
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  # a copy of the library's res/ that this aapt (framework API 29) can compile; no file is changed
  # in place
  copy=$work/$name
  if [ ! -d "$copy" ]; then
    mkdir -p "$copy"
    for sub in "$dir"/res/*; do
      case "$(basename "$sub")" in
        *-v3[0-9]|*-v3[0-9]-*|*-v[4-9][0-9]|*-v[4-9][0-9]-*) continue ;;
      esac
      cp -r "$sub" "$copy/"
    done
    find "$copy" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    if [ "$name" = material ]; then
      for f in layout/material_clock_display layout/material_clock_period_toggle \
        layout-land/material_clock_period_toggle_land layout/material_clockface_view \
        layout/material_radial_view_group layout/material_textinput_timepicker \
        layout-ldrtl-v17/material_textinput_timepicker layout/material_timepicker \
        layout-land/material_timepicker layout/material_timepicker_dialog; do
        rm -f "$copy/$f.xml"
      done
      find "$copy" -name '*.xml' -path '*/values*' -exec sed -i '/m3_fab_corner_size/d' {} +
    fi
  fi
  res_dirs+=(-S "$copy")
done

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_dirs[@]}" -I "$framework" "${assets[@]}" \
  --extra-packages "$extra" -F "$target/resources.ap_"
"${JAVA_HOME:+$JAVA_HOME/bin/}java" "$root/scripts/AnimatorTypeCopy.java" "$target/resources.ap_"

config=$target/robolectric-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=net.draberen.wahooshare
EOF
[ -d "$root/src/main/assets" ] && echo "android_merged_assets=$root/src/main/assets" >> "$config/test_config.properties"
exit 0
