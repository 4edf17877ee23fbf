#!/usr/bin/env python3
"""Build steps that Maven has no plugin for: unpacking Android library AARs and running aapt.

  aars.py unpack LIBS_TARGET        puts the classes of each AAR and jar in LIBS_TARGET/aar-files into
                                    LIBS_TARGET/classes and keeps each AAR's res/ and manifest under LIBS_TARGET/aar
  aars.py aapt APP_DIR LIBS_TARGET  compiles the app's manifest and res/ with each AAR's res/ and assets/ into
                                    target/resources.ap_, generates R for the app and each library
                                    package, and writes Robolectric's test_config.properties
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(target):
    classes = os.path.join(target, "classes")
    os.makedirs(classes, exist_ok=True)
    for name in sorted(os.listdir(os.path.join(target, "aar-files"))):
        if name.endswith(".jar"):
            with zipfile.ZipFile(os.path.join(target, "aar-files", name)) as jar:
                jar.extractall(classes)
            continue
        out = os.path.join(target, "aar", name[:-len(".aar")])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(target, "aar-files", name)) as aar:
            aar.extractall(out)
        libs = os.path.join(out, "libs")
        for jar in ["classes.jar"] + (["libs/" + j for j in sorted(os.listdir(libs))] if os.path.isdir(libs) else []):
            if os.path.isfile(os.path.join(out, jar)):
                with zipfile.ZipFile(os.path.join(out, jar)) as classes_jar:
                    classes_jar.extractall(classes)


def aapt(app, libs_target):
    main = os.path.join(app, "..", "src", "main")
    target = os.path.join(app, "target")
    generated = os.path.join(target, "generated-sources", "r")
    os.makedirs(generated, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(main, "AndroidManifest.xml"),
               "-S", os.path.join(main, "res")]
    packages = []
    aars = os.path.join(libs_target, "aar")
    for name in sorted(os.listdir(aars)):
        res = os.path.join(aars, name, "res")
        if os.path.isdir(res) and os.listdir(res):
            command += ["-S", res]
            with open(os.path.join(aars, name, "AndroidManifest.xml")) as manifest:
                packages.append(re.search(r'package="([^"]+)"', manifest.read()).group(1))
        assets = os.path.join(aars, name, "assets")
        if os.path.isdir(assets) and os.listdir(assets):
            command += ["-A", assets]
    command += ["-I", FRAMEWORK, "-J", generated, "-F", os.path.join(target, "resources.ap_"),
                "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as properties:
        properties.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.abspath(os.path.join(main, "AndroidManifest.xml")),
            os.path.abspath(os.path.join(target, "resources.ap_")), "com.qualemex.launcher"))


if __name__ == "__main__":
    if sys.argv[1] == "unpack":
        unpack(sys.argv[2])
    else:
        aapt(sys.argv[2], sys.argv[3])
