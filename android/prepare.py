#!/usr/bin/env python3
"""Prepares the Android parts that Maven can't: run by android/pom.xml before the app module builds.

1. Reads the app's dependency tree (POMs only) and finds the AAR-packaged artifacts in it.
2. Fetches those AARs and puts each one's classes.jar into target/aar-repo under the AAR's own coordinates,
   so that the app's jar-typed dependencies resolve from that file repository.
3. Links the app's resources and every AAR's resources with Debian's aapt: R sources (target/r), the
   resource apk and Robolectric's com/android/tools/test_config.properties (target/test-config).
"""
import hashlib, os, re, shutil, subprocess, sys, zipfile
from xml.etree import ElementTree

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
OUT = os.path.join(HERE, "target")
REPO = os.path.join(OUT, "aar-repo")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["app", "app.auth2"]  # the code imports app.R, and app.auth2 uses a bare R
LOCAL_REPO = (re.findall(r"-Dmaven\.repo\.local=(\S+)", os.environ.get("MAVEN_OPTS", ""))
              or [os.path.expanduser("~/.m2/repository")])[-1]
MVN = ["mvn", "-B", "-q"]


def run(cmd, **kw):
    print("+", " ".join(cmd), flush=True)
    subprocess.run(cmd, check=True, **kw)


def tree_coordinates():
    out = os.path.join(OUT, "tree.txt")
    run(MVN + ["-f", os.path.join(ROOT, "app.pom.xml"),
               "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-DoutputFile=" + out])
    coords = set()
    for line in open(out):
        m = re.search(r"([\w.\-]+):([\w.\-]+):(\w+):([\w.\-]+):(\w+)", line)
        if m and m.group(3) == "jar":  # aar-typed edges never reach the class path
            coords.add((m.group(1), m.group(2), m.group(4)))
    return sorted(coords)


def is_aar(g, a, v):
    pom = os.path.join(LOCAL_REPO, *g.split("."), a, v, f"{a}-{v}.pom")
    return os.path.exists(pom) and "<packaging>aar</packaging>" in open(pom, encoding="utf-8").read()


def fetch_aars(aars):
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>"
        "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        for g, a, v in aars)
    pom = os.path.join(OUT, "fetch-pom.xml")
    with open(pom, "w") as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>rest.hunter</groupId><artifactId>aar-fetch</artifactId><version>1</version>'
                f'<packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
    run(MVN + ["-f", pom, "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies",
               "-Dmdep.useRepositoryLayout=true", "-DoutputDirectory=" + os.path.join(OUT, "aars")])


def extract(libs, g, a, v):
    aar = os.path.join(OUT, "aars", *g.split("."), a, v, f"{a}-{v}.aar")
    target = os.path.join(REPO, *g.split("."), a, v)
    os.makedirs(target, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        jar = os.path.join(target, f"{a}-{v}.jar")
        if "classes.jar" in names:
            open(jar, "wb").write(z.read("classes.jar"))
        else:
            zipfile.ZipFile(jar, "w").close()
        shutil.copy(aar, target)  # aar-typed edges resolve here too
        z.extractall(os.path.join(libs, f"{g}_{a}", "aar"),
                     [n for n in names if n.startswith("res/") or n == "AndroidManifest.xml"])
    # Metadata lets version ranges such as [1.4.2] find the version here too, not only on Maven Central.
    versions = "".join(f"<version>{d}</version>" for d in sorted(os.listdir(os.path.dirname(target))))
    with open(os.path.join(os.path.dirname(target), "maven-metadata.xml"), "w") as f:
        f.write(f"<metadata><groupId>{g}</groupId><artifactId>{a}</artifactId><versioning><versions>{versions}"
                "</versions></versioning></metadata>")


def unresolved():
    result = subprocess.run(MVN + ["-f", os.path.join(ROOT, "app.pom.xml"),
                                   "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"],
                            capture_output=True, text=True)
    if result.returncode == 0:
        return []
    line = re.search(r"could not be resolved: (.*)", result.stdout + result.stderr)
    if not line:
        sys.exit(result.stdout + result.stderr)
    return sorted(set(re.findall(r"([\w.\-]+):([\w.\-]+):jar:([\w.\-]+)", line.group(1))))


def fix_res(src, dst):
    """aapt v1 reads API 29 resources: <id name> becomes <item type="id">, newer attributes and folders go."""
    shutil.copytree(src, dst, ignore=lambda folder, names: [n for n in names if re.search(r"-v(3\d|[4-9]\d)\b", n)])
    for folder, _, files in os.walk(dst):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(folder, name)
            text = open(path, encoding="utf-8").read()
            fixed = re.sub(r"<id name=", '<item type="id" name=', text)
            fixed = re.sub(r'\s+android:lStar="[^"]*"', "", fixed)
            fixed = re.sub(r'\s*<item name="android:lStar">[^<]*</item>|\s*<attr name="android:lStar"\s*/>', "", fixed)
            if fixed != text:
                open(path, "w", encoding="utf-8").write(fixed)


def main():
    os.makedirs(OUT, exist_ok=True)
    key = hashlib.sha256(open(os.path.join(ROOT, "app.pom.xml"), "rb").read() + open(__file__, "rb").read()).hexdigest()
    stamp = os.path.join(OUT, "aar.stamp")
    libs = os.path.join(OUT, "libs")
    if not (os.path.exists(stamp) and open(stamp).read() == key):
        shutil.rmtree(REPO, ignore_errors=True)
        shutil.rmtree(libs, ignore_errors=True)
        wanted = [c for c in tree_coordinates() if is_aar(*c)]
        # The tree and the real resolution can pick other versions: fetch what resolution still misses.
        fetched = set()
        while wanted:
            if fetched.issuperset(wanted):
                sys.exit(f"still unresolved: {wanted}")
            fetched.update(wanted)
            fetch_aars(wanted)
            for c in wanted:
                extract(libs, *c)
            wanted = unresolved()
        open(stamp, "w").write(key)
    link_resources(libs)


def link_resources(libs):
    res_dirs, packages = [], list(APP_PACKAGES)
    fixed_root = os.path.join(OUT, "res")
    shutil.rmtree(fixed_root, ignore_errors=True)
    for name in sorted(os.listdir(libs)):
        aar = os.path.join(libs, name, "aar")
        manifest = os.path.join(aar, "AndroidManifest.xml")
        if os.path.exists(manifest):
            pkg = ElementTree.parse(manifest).getroot().get("package")
            if pkg and pkg not in packages:
                packages.append(pkg)
        if os.path.isdir(os.path.join(aar, "res")) and os.listdir(os.path.join(aar, "res")):
            fixed = os.path.join(fixed_root, name)
            fix_res(os.path.join(aar, "res"), fixed)
            res_dirs.append(fixed)
    gen = os.path.join(OUT, "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(OUT, "resources.apk")
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", manifest,
           "-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(packages),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    run(cmd)
    config = os.path.join(OUT, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
                "android_custom_package=rest.hunter.merchant\n")


if __name__ == "__main__":
    sys.exit(main())
