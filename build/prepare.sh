#!/bin/bash
# Build step run by Maven (generate-sources): gathers the sources that are in the build, unpacks the AAR
# libraries onto the class path and links all resources into R classes with Debian's aapt.
set -euo pipefail
T=$(realpath -m "${1:-target}")
EXCLUDES=${2:-build/excluded-sources.txt}
mkdir -p $T/classes $T/generated-sources/r

# 1. Sources: src/main/java and stubs/java into $T/src, src/test/java, stubs/server and src/start/java (the start)
#    into $T/test-src,
#    less the paths listed in build/excluded-sources.txt.
mapfile -t EXCLUDED < <(grep -v -e '^#' -e '^\s*$' "$EXCLUDES" || true)
copy_sources() { # destination, source roots...
  local dest=$1; shift
  rm -rf "$dest" && mkdir -p "$dest"
  for root in "$@"; do
    [ -d "$root" ] || continue
    (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
      for pattern in "${EXCLUDED[@]}"; do
        [[ "$f" == $pattern ]] && continue 2
      done
      mkdir -p "$dest/$(dirname "$f")" && cp "$root/$f" "$dest/$f"
    done
  done
}
copy_sources $T/src src/main/java stubs/java
copy_sources $T/test-src src/test/java stubs/server src/start/java

# 2. AARs: classes onto the class path, res folders and R packages collected.
RES_ARGS=()
PACKAGES=(com.evberen.keyboard com.evberen.yupptvsdk com.galsavik.jioads)
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "$dir/classes.jar"); fi
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd $T/classes && jar xf "$lib"); done
    rm -rf $T/classes/META-INF
    # Debian's aapt predates the <id name=".."/> shorthand in values files.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  case "$(basename "$dir")" in support-*) continue ;; esac # the old support library: classes only
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# 3. Resources: one R class per package, all with the same ids, and the resource APK for Robolectric.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F $T/resources.ap_
