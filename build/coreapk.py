#!/usr/bin/env python3
"""Makes the stand-in core APK, <target>/assets/app.apk: aapt packs build/core/AndroidManifest.xml
and a placeholder icon at res/drawable/icon.png (no classes.dex: the runtime program is not built here)."""
import os, struct, subprocess, sys, zlib

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(os.path.abspath(__file__))
res = os.path.join(target, "core", "res")
os.makedirs(os.path.join(res, "drawable"), exist_ok=True)

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

size, rgb = 96, bytes((0x3f, 0x51, 0xb5))
pixels = b"".join(b"\0" + rgb * size for _ in range(size))
with open(os.path.join(res, "drawable", "icon.png"), "wb") as f:
    f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(pixels)) + chunk(b"IEND", b""))
os.makedirs(os.path.join(target, "assets"), exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-M", os.path.join(base, "core", "AndroidManifest.xml"), "-S", res,
                "-I", framework, "-F", os.path.join(target, "assets", "app.apk")], check=True)
