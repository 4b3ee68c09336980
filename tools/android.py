#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR dependencies and makes R with aapt.

Maven leaves AARs off the class path, so each AAR's classes.jar is unpacked into target/classes
(compile scope) or target/test-classes (test scope only). One aapt run then links src/main/res
with every AAR's res against Debian's framework-res.apk, writes the R classes and the resource
apk, and the Robolectric test config points at both.

Usage: python3 tools/android.py <R package>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, classes, res_root):
    """Unpacks the AAR's classes and res; returns (res folder or None, package)."""
    name = os.path.splitext(os.path.basename(aar))[0]
    with zipfile.ZipFile(aar) as z:
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        if "classes.jar" in z.namelist():
            jar = os.path.join(res_root, name + ".jar")
            with open(jar, "wb") as f:
                f.write(z.read("classes.jar"))
            with zipfile.ZipFile(jar) as j:
                j.extractall(classes, [n for n in j.namelist() if n.endswith(".class")])
        entries = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not entries:
            return None, package
        res = os.path.join(res_root, name)
        z.extractall(res, entries)
    # aapt 1 can't read these two forms of the newer value XML.
    for folder, _, files in os.walk(os.path.join(res, "res")):
        for f in files:
            if folder.split(os.sep)[-1].startswith("values") and f.endswith(".xml"):
                path = os.path.join(folder, f)
                text = open(path, encoding="utf-8").read()
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
                open(path, "w", encoding="utf-8").write(text)
    return os.path.join(res, "res"), package


def main():
    package = sys.argv[1]
    target = os.path.abspath("target")
    res_root = os.path.join(target, "aar", "unpacked")
    shutil.rmtree(res_root, ignore_errors=True)
    os.makedirs(res_root)
    main_aars = sorted(os.listdir(os.path.join(target, "aar", "main")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(target, "aar", "test"))) if a not in main_aars]
    res_dirs, packages = [], []
    for scope, aars, classes in (("main", main_aars, "classes"), ("test", test_aars, "test-classes")):
        for aar in aars:
            res, pkg = unpack(os.path.join(target, "aar", scope, aar), os.path.join(target, classes), res_root)
            if scope == "main":
                packages.append(pkg)
                if res:
                    res_dirs.append(res)

    gen = os.path.join(target, "generated-sources", "aapt")
    apk = os.path.join(target, "aapt", "resources.ap_")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(os.path.dirname(apk), exist_ok=True)
    manifest = os.path.abspath("src/main/AndroidManifest.xml")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", manifest]
    if os.path.isdir("src/main/res"):
        command += ["-S", os.path.abspath("src/main/res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--custom-package", package,
                "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, apk, package))


if __name__ == "__main__":
    main()
