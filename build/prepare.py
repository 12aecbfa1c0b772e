#!/usr/bin/env python3
"""Android steps of the Maven build, run in generate-sources (python3 build/prepare.py TARGET).

1. Stages src/main/java and stubs/java into TARGET/staged-src, less the files named in
   build/excluded.txt (one path a line, relative to src/main/java, a trailing / for a folder,
   then '#' and the reason).
2. Unpacks the AAR libraries that Maven copied to TARGET/aars: their classes onto the
   classpath (TARGET/classes, or TARGET/test-classes for the test-only ones), their res/ into
   TARGET/aar-res, rewritten where Debian's aapt (v1) cannot read newer resource syntax.
3. Runs aapt: R for io.jibble.androidclient, the same R for io.jibble.core.jibbleframework,
   small R classes for each library package (their nested classes extend the app's), and the
   resource APK that Robolectric reads (TARGET/test-classes/com/android/tools/test_config.properties).
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
APP_PACKAGE = 'io.jibble.androidclient'
EXTRA_PACKAGES = ['io.jibble.core.jibbleframework']
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
TEST_ONLY = ('androidx.test',)


def excluded_paths():
    paths = []
    with open(os.path.join(ROOT, 'build', 'excluded.txt')) as f:
        for line in f:
            path = line.split('#', 1)[0].strip()
            if path:
                paths.append(path)
    return paths


def stage_sources():
    staged = os.path.join(TARGET, 'staged-src')
    shutil.rmtree(staged, ignore_errors=True)
    excluded = excluded_paths()
    for base in (os.path.join(ROOT, 'src', 'main', 'java'), os.path.join(ROOT, 'stubs', 'java')):
        for folder, _, files in os.walk(base):
            for name in files:
                source = os.path.join(folder, name)
                relative = os.path.relpath(source, base)
                if any(relative == p or (p.endswith('/') and relative.startswith(p)) for p in excluded):
                    continue
                destination = os.path.join(staged, relative)
                os.makedirs(os.path.dirname(destination), exist_ok=True)
                shutil.copy2(source, destination)


def unpack_aars():
    """Returns (library package, rewritten res folder or None) for each AAR."""
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        unpacked = os.path.join(TARGET, 'aar', name)
        classes = os.path.join(TARGET, 'test-classes' if name.startswith(TEST_ONLY) else 'classes')
        if not os.path.exists(os.path.join(unpacked, '.done')):
            shutil.rmtree(unpacked, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(unpacked)
            jars = [os.path.join(unpacked, 'classes.jar')] + glob.glob(os.path.join(unpacked, 'libs', '*.jar'))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
            open(os.path.join(unpacked, '.done'), 'w').close()
        with open(os.path.join(unpacked, 'AndroidManifest.xml')) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(unpacked, 'res')
        libraries.append((package, rewrite_res(name, res) if os.path.isdir(res) else None))
    return libraries


def rewrite_res(name, res):
    """Copies a library's res/ so that aapt v1 reads it."""
    out = os.path.join(TARGET, 'aar-res', name)
    if os.path.exists(out + '.done'):
        return out
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    macros = {}
    for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(values, encoding='utf-8') as f:
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', f.read()):
                macros[m.group(1)] = m.group(2).strip()
    for folder in sorted(os.listdir(res)):
        version = re.search(r'-v(\d+)(-|$)', folder)
        if version and int(version.group(1)) >= 30:
            continue
        os.makedirs(os.path.join(out, folder))
        for file in os.listdir(os.path.join(res, folder)):
            source = os.path.join(res, folder, file)
            destination = os.path.join(out, folder, file)
            if not file.endswith('.xml'):
                shutil.copy2(source, destination)
                continue
            with open(source, encoding='utf-8') as f:
                text = f.read()
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = text.replace('android:lStar', 'lStar')
            if folder.startswith('values'):
                text = re.sub(r'<id (name="[^"]+")\s*/>', r'<item type="id" \1/>', text)
                text = re.sub(r'<id (name="[^"]+")>\s*</id>', r'<item type="id" \1/>', text)
                text = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" \1>\2</item>', text)
                text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe_styleable, text, flags=re.S)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            with open(destination, 'w', encoding='utf-8') as f:
                f.write(text)
    open(out + '.done', 'w').close()
    return out


def dedupe_styleable(match):
    seen = set()

    def attr(m):
        name = m.group(1)
        if name in seen:
            return ''
        seen.add(name)
        return re.sub(r'\s+format="[^"]*"', '', m.group(0)) if name.startswith('android:') else m.group(0)

    return re.sub(r'\s*<attr\b[^>]*?name="([^"]+)"[^>]*/>', attr, match.group(0))


def run_aapt(libraries):
    generated = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    local_attrs = os.path.join(TARGET, 'aar-res', 'local-attrs', 'values')
    os.makedirs(local_attrs, exist_ok=True)
    with open(os.path.join(local_attrs, 'attrs.xml'), 'w') as f:
        f.write('<resources>\n    <attr name="lStar" format="float"/>\n</resources>\n')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
               '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for _, res in libraries:
        if res:
            command += ['-S', res]
    command += ['-S', os.path.dirname(local_attrs), '-I', FRAMEWORK_RES,
                '--extra-packages', ':'.join(EXTRA_PACKAGES),
                '-J', generated, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    app_r = os.path.join(generated, *APP_PACKAGE.split('.'), 'R.java')
    with open(app_r) as f:
        text = f.read()
    text = text.replace('public static final class', 'public static class')
    lstar = re.search(r'public static final int ColorStateListItem_lStar\s*=\s*(\d+);', text)
    if lstar:
        text = text.replace(lstar.group(0), lstar.group(0) +
                            '\n        public static final int ColorStateListItem_android_lStar=%s;' % lstar.group(1))
    with open(app_r, 'w') as f:
        f.write(text)
    kinds = re.findall(r'public static class (\w+) \{', text)
    for package in sorted({p for p, _ in libraries} - {APP_PACKAGE} - set(EXTRA_PACKAGES)):
        folder = os.path.join(generated, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for kind in kinds:
                f.write('    public static final class %s extends %s.R.%s {}\n' % (kind, APP_PACKAGE, kind))
            f.write('}\n')


def write_test_config():
    folder = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    stage_sources()
    run_aapt(unpack_aars())
    write_test_config()
