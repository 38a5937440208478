#!/usr/bin/env python3
"""Rewrites src/main/res/values/public.xml: every resource that the first commit's R$*.java files
name and that src/main/res defines keeps the id those files give it (aapt 1 honours <public>)."""
import glob, os, re

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
named = {}
for path in glob.glob("src/main/java/**/R$*.java", recursive=True):
    rtype = re.search(r"R\$(\w+)\.java$", path).group(1)
    for name, value in re.findall(r"int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", open(path).read()):
        named[(rtype, name)] = int(value, 0)

defined = {}
layout_ids = set()  # aapt 1 wants a pinned id defined in values too
for path in glob.glob("src/main/res/*/*"):
    if path.endswith("values/public.xml"):
        continue
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    text = open(path, encoding="utf-8").read() if path.endswith(".xml") else ""
    if folder == "values":
        for tag, name in re.findall(r'<(string|color|dimen|style|bool|integer|array|string-array|integer-array|attr|plurals)\s+name="([^"]+)"', text):
            tag = "array" if tag.endswith("array") else tag
            defined[(tag, name.replace(".", "_"))] = name
        for rtype, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text) + \
                [(b, a) for a, b in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text)]:
            defined[(rtype, name)] = name
    else:
        name = os.path.basename(path).split(".")[0]
        defined[(folder, name)] = name
    layout_ids.update(re.findall(r'@\+id/(\w+)', text))

lines = ['<?xml version="1.0" encoding="utf-8"?>',
         "<!-- Made by scripts/pin-ids.py: ids that the first commit's R$ files give. -->", "<resources>"]
for (rtype, name), value in sorted(named.items()):
    if rtype == "id" and (rtype, name) not in defined and name in layout_ids:
        lines.append('    <item type="id" name="%s" />' % name)
        defined[(rtype, name)] = name
    if (rtype, name) in defined:
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (rtype, defined[(rtype, name)], value))
lines.append("</resources>")
open("src/main/res/values/public.xml", "w").write("\n".join(lines) + "\n")
print(sum("<public" in l for l in lines), "ids pinned")
