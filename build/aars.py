#!/usr/bin/env python3
"""Unpacks the AARs Maven copied to target/aars (classes onto target/classes, resources aside),
mends the three things aapt 1 rejects in their resources, lays out target/assets (with the zips of
src/main/zips) and runs aapt to make R and resources.ap_."""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(target)
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
res_dirs, packages = [], []

def mend(res):
    for root, _, files in os.walk(res):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if os.path.basename(root).startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
                new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
            elif os.path.basename(root).startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)

for aar in sorted(os.listdir(os.path.join(target, "aars"))):
    out = os.path.join(unpacked, aar[:-4])
    if not os.path.exists(out):
        with zipfile.ZipFile(os.path.join(target, "aars", aar)) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if not entry.startswith("META-INF/") or entry.startswith("META-INF/services/"):
                            z.extract(entry, classes)
        if os.path.isdir(os.path.join(out, "res")):
            mend(os.path.join(out, "res"))
    rtxt = os.path.join(out, "R.txt")
    if os.path.isdir(os.path.join(out, "res")) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        res_dirs.append(os.path.join(out, "res"))
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    cmd += ["-S", res]
# target/assets: src/main/assets plus one zip per folder of src/main/zips (entries relative to it)
assets = os.path.join(target, "assets")
shutil.rmtree(assets, ignore_errors=True)
shutil.copytree(os.path.join(base, "src/main/assets"), assets, dirs_exist_ok=True)
zips = os.path.join(base, "src/main/zips")
for name in sorted(os.listdir(zips)) if os.path.isdir(zips) else []:
    with zipfile.ZipFile(os.path.join(assets, name + ".zip"), "w", zipfile.ZIP_DEFLATED) as z:
        for root, _, files in sorted(os.walk(os.path.join(zips, name))):
            for f in sorted(files):
                path = os.path.join(root, f)
                z.write(path, os.path.relpath(path, os.path.join(zips, name)))
subprocess.run([sys.executable, os.path.join(base, "build", "coreapk.py"), target, framework], check=True)
cmd += ["-A", assets]
cmd += ["-I", framework, "-J", gen, "--extra-packages", ":".join(packages + ["net.elrenix.core"]),
        "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)
