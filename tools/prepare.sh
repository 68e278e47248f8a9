#!/usr/bin/env bash
# Puts each AAR's classes on the class path, makes each library's R from its R.txt, and makes
# the app's R with the resource package that Robolectric reads, and builds the native stand-ins.
set -euo pipefail
n=0; res=""; extra=""
t=target; mkdir -p $t/classes $t/generated-sources/r $t/classes/com/android/tools
for a in $t/aar/*.aar; do
  d=$t/aar/$(basename "$a" .aar); rm -rf "$d"; unzip -qo "$a" classes.jar AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && [ -n "$p" ] || continue
  # WorkManager's start reads its own and androidx.startup's resources: these few values aapt compiles
  # into the app's resource package, with their R (made below by aapt) holding the real ids.
  case $(basename "$a") in work-runtime-*|startup-runtime-*)
    unzip -qo "$a" 'res/*' -d "$d"; res="$res -S $d/res"; extra="$extra${extra:+:}$p";;
  esac
  f=$t/generated-sources/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  awk -v pkg="$p" -v n="$n" '{ v=$4; for (i=5;i<=NF;i++) v=v" "$i; if ($1=="int[]") v="new int[]"v; else if ($2!="styleable") v=sprintf("0x7e%06x", n++);
      body[$2]=body[$2] "    public static " $1 " " $3 " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"; for (k in body) print "  public static final class " k " {\n" body[k] "  }"; print "}" }' "$d/R.txt" > "$f"
  n=$((n + $(wc -l < "$d/R.txt")))
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay --extra-packages "$extra" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" "$PWD/src/main/assets" com.pelsavio.mobile.IDProtection > $t/classes/com/android/tools/test_config.properties
mkdir -p $t/native
j=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue; gcc -shared -fPIC -O2 -I"$j/include" -I"$j/include/linux" -o "$t/native/lib$(basename "$c" .c).so" "$c"
done
