#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt, keeping the ids that R.java gives them.
# Run by Maven (generate-sources) with the build directory (target/) as its argument.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=${1:-$root/target}
fw=/usr/share/android-framework-res/framework-res.apk

# The AARs' classes go straight into target/classes (Maven puts no AAR on a class path).
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -qo "$aar" classes.jar -d "$t/aar-tmp" || continue
  unzip -qo "$t/aar-tmp/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
  rm -f "$t/aar-tmp/classes.jar"
done

# The PullToRefresh apklib: its src is compiled with the app, its res merged below.
rm -rf "$t/apklib" && unzip -qo "$t"/aars/*pulltorefresh*.apklib -d "$t/apklib"
# The app calls setRefreshing() to load the next page when a list reaches its end, and expects the
# refresh listener to run as after a pull; 2.1.1 (the only release served) only does that for a pull.
python3 - "$t/apklib/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java" <<'PY'
import sys
p = sys.argv[1]
s = open(p, encoding='utf-8').read()
call = """setState(State.MANUAL_REFRESHING, doScroll);
			if (null != mOnRefreshListener) {
				mOnRefreshListener.onRefresh(this);
			} else if (null != mOnRefreshListener2 && mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else if (null != mOnRefreshListener2) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}"""
assert s.count("setState(State.MANUAL_REFRESHING, doScroll);") == 1
open(p, 'w', encoding='utf-8').write(s.replace("setState(State.MANUAL_REFRESHING, doScroll);", call))
PY

# One resource tree: the app's res over the PullToRefresh apklib's res.
res=$t/res
rm -rf "$res" && mkdir -p "$res"
for d in "$t"/apklib/res/*; do
  n=$(basename "$d")
  mkdir -p "$res/$n"
  for f in "$d"/*; do
    case "$n" in values*) cp "$f" "$res/$n/ptr_$(basename "$f")" ;; *) cp "$f" "$res/$n/" ;; esac
  done
done
[ -d src/main/res ] && cp -r src/main/res/. "$res/"

# Pin every resource the tree defines to the id R.java gives it.
python3 - "$root/src/main/java/com/quatevia/client/R.java" "$res" <<'PY'
import os, re, sys
rjava, res = sys.argv[1], sys.argv[2]
ids, cls = {}, None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-f]+);', line)
    if m and cls != 'styleable':
        ids[(cls, m.group(1))] = m.group(2)
defined = {}
for d in os.listdir(res):
    kind = d.split('-')[0]
    for f in os.listdir(os.path.join(res, d)):
        path = os.path.join(res, d, f)
        if kind != 'values':
            defined[(kind, f.split('.')[0])] = f.split('.')[0]
            continue
        text = open(path, encoding='utf-8').read()
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|integer|bool|plurals)\s+name="([^"]+)"', text):
            kind2 = {'string-array': 'array', 'integer-array': 'array', 'plurals': 'plurals'}.get(tag, tag)
            defined[(kind2, name.replace('.', '_'))] = name
        for t, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
            defined[(t, name)] = name
out = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for (cls, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
    if cls == 'id' and (cls, name) not in defined:
        out.append('    <item type="id" name="%s"/>' % name)
    if cls == 'id' or (cls, name) in defined:
        out.append('    <public type="%s" name="%s" id="%s"/>' % (cls, defined.get((cls, name), name), value))
out.append('</resources>')
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
open(os.path.join(res, 'values', 'zz_pinned_ids.xml'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')
PY

gen=$t/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen/com/handmark/pulltorefresh/library"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" -I "$fw" "${assets[@]}" \
  -F "$t/resources.ap_" -J "$gen" --custom-package com.handmark.pulltorefresh.library
mv "$gen/R.java" "$gen/com/handmark/pulltorefresh/library/" && rm -f "$gen/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.quatevia.client
P
