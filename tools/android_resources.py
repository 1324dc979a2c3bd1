#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin at generate-sources).

Maven puts no AAR on a class path and has no resource linker, so this script:
1. unpacks each AAR that the dependency plugin copied to target/aars, puts its classes
   (classes.jar and libs/*.jar) into target/classes and rewrites the few resource forms
   that Debian's aapt 10 cannot read (in the unpacked copies only);
2. links src/main/res with the AARs' res against framework-res.apk with aapt, writing
   R.java for com.bravozo.consumer and com.bravozo.base and the resource apk;
3. writes a small R for each library package whose inner classes extend the app's R;
4. writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AARS = os.path.join(TARGET, "aars")
UNPACKED = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.bravozo.consumer"
EXTRA_PACKAGES = ["com.bravozo.base"]


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF/"):
                        z.extract(entry, CLASSES)
    package = None
    manifest = os.path.join(out, "AndroidManifest.xml")
    if os.path.isfile(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        package = m.group(1) if m else None
    res = os.path.join(out, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        return package, None
    rewrite_res(res)
    return package, res


def rewrite_res(res):
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(folder, f)
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
            if os.path.basename(folder).startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            new = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%p?)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


def library_r(package, inner):
    path = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    body = "".join("  public static class %s extends %s.R.%s {}\n" % (c, APP_PACKAGE, c) for c in inner)
    open(path, "w").write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))


def main():
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    os.makedirs(CLASSES, exist_ok=True)
    packages, res_dirs = set(), []
    for aar in sorted(os.listdir(AARS)):
        if aar.endswith(".aar"):
            package, res = unpack(os.path.join(AARS, aar))
            if package:
                packages.add(package)
            if res:
                res_dirs.append(res)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-S", APP_RES]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-J", GEN, "--custom-package", APP_PACKAGE,
            "--extra-packages", ":".join(EXTRA_PACKAGES), "-F", APK]
    subprocess.run(cmd, check=True)
    r_java = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    text = open(r_java, encoding="utf-8").read()
    text = text.replace("public final class R {", "public class R {")
    text = text.replace("public static final class ", "public static class ")
    open(r_java, "w", encoding="utf-8").write(text)
    inner = re.findall(r"public static class (\w+) \{", text)
    for package in sorted(packages - {APP_PACKAGE} - set(EXTRA_PACKAGES)):
        library_r(package, inner)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % APK)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    sys.exit(main())
