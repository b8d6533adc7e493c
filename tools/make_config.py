#!/usr/bin/env python3
"""Writes CONFIG_DIR/config.ini for Equinox: osgi.bundles lists every bundle jar of BUNDLE_DIR
(the framework itself left out), with the start settings an Eclipse IDE workbench needs.
usage: make_config.py BUNDLE_DIR CONFIG_DIR APPLICATION"""
import os, re, sys, zipfile

START = {"org.apache.felix.scr": "@2:start", "org.eclipse.equinox.common": "@2:start",
         "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}


def symbolic_name(jar):
    with zipfile.ZipFile(jar) as z:
        raw = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace")
    raw = re.sub(r"\r?\n ", "", raw)
    m = re.search(r"^Bundle-SymbolicName:\s*([^;\s]+)", raw, re.M)
    return m.group(1) if m else None


bundle_dir, config_dir, app = sys.argv[1:4]
entries = []
for name in sorted(os.listdir(bundle_dir)):
    jar = os.path.abspath(os.path.join(bundle_dir, name))
    bsn = name.endswith(".jar") and symbolic_name(jar)
    if bsn and bsn != "org.eclipse.osgi":
        entries.append("reference:file:" + jar + START.get(bsn, ""))
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "config.ini"), "w") as f:
    f.write("eclipse.application=%s\nosgi.bundles.defaultStartLevel=4\n" % app)
    f.write("osgi.bundles=" + ",\\\n  ".join(entries) + "\n")
