#!/usr/bin/env python3
"""Makes the placeholder media of the backend stand-in's sample data (stubs/server/data).

Cover and avatar images are small solid-colour PNGs; the "videos" are short MP4-framed
placeholder files (an ftyp box and an mdat box of patterned bytes, not a playable stream:
the app's players are stand-ins). Prints each file's MD5, which videos.json repeats in
pdownlink[].md5. Run from the repository root: python3 stubs/server/make_sample_media.py
"""
import hashlib
import os
import struct
import zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def png(path, width, height, rgb):
    def chunk(kind, payload):
        body = kind + payload
        return struct.pack(">I", len(payload)) + body + struct.pack(">I", zlib.crc32(body) & 0xffffffff)

    row = b"\x00" + bytes(rgb) * width
    raw = row * height
    data = (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))
    write(path, data)


def placeholder_video(path, size, seed):
    ftyp = b"isom" + struct.pack(">I", 512) + b"isomiso2mp41"
    ftyp_box = struct.pack(">I", 8 + len(ftyp)) + b"ftyp" + ftyp
    payload_size = size - len(ftyp_box) - 8
    payload = bytes((i * 31 + seed * 7) & 0xff for i in range(payload_size))
    write(path, ftyp_box + struct.pack(">I", 8 + payload_size) + b"mdat" + payload)


def write(path, data):
    full = os.path.join(DATA, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as out:
        out.write(data)
    print(path, len(data), hashlib.md5(data).hexdigest())


if __name__ == "__main__":
    colours = [(0xd9, 0x48, 0x3b), (0x2f, 0x80, 0xed), (0x27, 0xae, 0x60), (0xf2, 0xc9, 0x4c)]
    for number, colour in enumerate(colours, start=1):
        png("covers/video_%d.png" % number, 160, 90, colour)
        placeholder_video("videos/video_%d.mp4" % number, 48 * 1024 + number * 1000, number)
    for number, colour in enumerate([(0x8e, 0x44, 0xad), (0x16, 0xa0, 0x85), (0xe6, 0x7e, 0x22)], start=1):
        png("covers/category_%d.png" % number, 120, 120, colour)
    for number, colour in enumerate([(0x34, 0x49, 0x5e), (0xc0, 0x39, 0x2b), (0x7f, 0x8c, 0x8d)], start=1):
        png("avatars/user_%d.png" % number, 64, 64, colour)
    png("covers/banner_1.png", 320, 120, (0x1a, 0xbc, 0x9c))
    png("covers/banner_2.png", 320, 120, (0x9b, 0x59, 0xb6))
    png("covers/openscreen_1.png", 180, 320, (0x2c, 0x3e, 0x50))
