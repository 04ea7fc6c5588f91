/*
 * Native library "Voice": the JNI side of com.cyvavia.voice.helpers.NativeWrapper.
 *
 * navigation.pak is this project's own simple container (the navigation app's own layout is not
 * documented). All numbers are little-endian:
 *
 *   "VPAK"                  4 bytes, magic
 *   entry count             4 bytes
 *   for each entry:
 *     name length n         2 bytes, n > 0
 *     name                  n bytes, a plain file name (no '/', not "." or "..")
 *     data length m         4 bytes
 *     data                  m bytes, the file's content
 *
 * and nothing after the last entry. Anything else is a malformed pak.
 *
 * nativeConvertToOgg reads a WAV file as AudioFragment writes it (44-byte header, 16-bit PCM) and
 * encodes it as Ogg Vorbis with libvorbisenc.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <vorbis/vorbisenc.h>

#define PAK_MAGIC "VPAK"
#define WAV_HEADER_SIZE 44
#define COPY_CHUNK 8192
#define READ_FRAMES 1024

static int read_le(FILE *f, int bytes, unsigned long *value)
{
    unsigned char b[4];
    if (fread(b, 1, bytes, f) != (size_t) bytes)
        return 0;
    *value = 0;
    for (int i = bytes - 1; i >= 0; i--)
        *value = (*value << 8) | b[i];
    return 1;
}

static int write_le(FILE *f, int bytes, unsigned long value)
{
    unsigned char b[4];
    for (int i = 0; i < bytes; i++)
        b[i] = (unsigned char) (value >> (8 * i));
    return fwrite(b, 1, bytes, f) == (size_t) bytes;
}

/* Copies len bytes from in to out. */
static int copy_bytes(FILE *in, FILE *out, unsigned long len)
{
    char buf[COPY_CHUNK];
    while (len > 0) {
        size_t n = len < sizeof(buf) ? len : sizeof(buf);
        if (fread(buf, 1, n, in) != n || fwrite(buf, 1, n, out) != n)
            return 0;
        len -= n;
    }
    return 1;
}

static int valid_name(const char *name)
{
    return name[0] && !strchr(name, '/') && strcmp(name, ".") && strcmp(name, "..");
}

static int unpack(const char *pak, const char *dest_dir)
{
    FILE *in = fopen(pak, "rb");
    if (!in)
        return 0;
    char magic[4];
    unsigned long count;
    int ok = fread(magic, 1, 4, in) == 4 && !memcmp(magic, PAK_MAGIC, 4) && read_le(in, 4, &count);
    size_t dir_len = strlen(dest_dir);
    for (unsigned long i = 0; ok && i < count; i++) {
        unsigned long name_len, data_len;
        char name[65536];
        ok = read_le(in, 2, &name_len) && name_len > 0 && fread(name, 1, name_len, in) == name_len;
        if (!ok)
            break;
        name[name_len] = 0;
        ok = valid_name(name) && read_le(in, 4, &data_len);
        if (!ok)
            break;
        char *path = malloc(dir_len + name_len + 2);
        sprintf(path, dir_len && dest_dir[dir_len - 1] == '/' ? "%s%s" : "%s/%s", dest_dir, name);
        FILE *out = fopen(path, "wb");
        free(path);
        ok = out && copy_bytes(in, out, data_len);
        if (out && fclose(out))
            ok = 0;
    }
    if (ok && fgetc(in) != EOF)
        ok = 0;
    fclose(in);
    return ok;
}

static int pack_entry(FILE *out, const char *path, const char *name)
{
    size_t name_len = strlen(name);
    FILE *in = fopen(path, "rb");
    if (!in)
        return 0;
    long size = -1;
    if (!fseek(in, 0, SEEK_END))
        size = ftell(in);
    int ok = size >= 0 && !fseek(in, 0, SEEK_SET) && valid_name(name) && name_len < 65536
             && write_le(out, 2, name_len) && fwrite(name, 1, name_len, out) == name_len
             && write_le(out, 4, (unsigned long) size) && copy_bytes(in, out, (unsigned long) size);
    fclose(in);
    return ok;
}

static int encode_ogg(FILE *in, FILE *out, int channels, long rate)
{
    vorbis_info vi;
    vorbis_comment vc;
    vorbis_dsp_state vd;
    vorbis_block vb;
    ogg_stream_state os;
    ogg_page og;
    ogg_packet op, header, header_comm, header_code;
    int ok = 1, eos = 0;

    vorbis_info_init(&vi);
    if (vorbis_encode_init_vbr(&vi, channels, rate, 0.4f)) {
        vorbis_info_clear(&vi);
        return 0;
    }
    vorbis_comment_init(&vc);
    vorbis_analysis_init(&vd, &vi);
    vorbis_block_init(&vd, &vb);
    srand((unsigned) time(NULL));
    ogg_stream_init(&os, rand());

    vorbis_analysis_headerout(&vd, &vc, &header, &header_comm, &header_code);
    ogg_stream_packetin(&os, &header);
    ogg_stream_packetin(&os, &header_comm);
    ogg_stream_packetin(&os, &header_code);
    while (ok && ogg_stream_flush(&os, &og))
        ok = fwrite(og.header, 1, og.header_len, out) == (size_t) og.header_len
             && fwrite(og.body, 1, og.body_len, out) == (size_t) og.body_len;

    unsigned char pcm[READ_FRAMES * 4 * 2];
    while (ok && !eos) {
        size_t frames = fread(pcm, 2 * channels, READ_FRAMES, in);
        if (frames == 0) {
            vorbis_analysis_wrote(&vd, 0);
        } else {
            float **buffer = vorbis_analysis_buffer(&vd, (int) frames);
            for (size_t i = 0; i < frames; i++)
                for (int c = 0; c < channels; c++) {
                    size_t at = (i * channels + c) * 2;
                    buffer[c][i] = (short) (pcm[at] | (pcm[at + 1] << 8)) / 32768.f;
                }
            vorbis_analysis_wrote(&vd, (int) frames);
        }
        while (ok && vorbis_analysis_blockout(&vd, &vb) == 1) {
            vorbis_analysis(&vb, NULL);
            vorbis_bitrate_addblock(&vb);
            while (ok && vorbis_bitrate_flushpacket(&vd, &op)) {
                ogg_stream_packetin(&os, &op);
                while (ok && !eos && ogg_stream_pageout(&os, &og)) {
                    ok = fwrite(og.header, 1, og.header_len, out) == (size_t) og.header_len
                         && fwrite(og.body, 1, og.body_len, out) == (size_t) og.body_len;
                    eos = ogg_page_eos(&og);
                }
            }
        }
    }

    ogg_stream_clear(&os);
    vorbis_block_clear(&vb);
    vorbis_dsp_clear(&vd);
    vorbis_comment_clear(&vc);
    vorbis_info_clear(&vi);
    return ok;
}

static int convert(const char *src, const char *dst)
{
    unsigned char h[WAV_HEADER_SIZE];
    FILE *in = fopen(src, "rb");
    if (!in)
        return 0;
    int ok = fread(h, 1, WAV_HEADER_SIZE, in) == WAV_HEADER_SIZE && !memcmp(h, "RIFF", 4)
             && !memcmp(h + 8, "WAVE", 4) && h[20] == 1 && h[34] == 16;
    int channels = h[22];
    long rate = h[24] | h[25] << 8 | (long) h[26] << 16 | (long) h[27] << 24;
    if (ok && channels >= 1 && channels <= 4) {
        FILE *out = fopen(dst, "wb");
        ok = out && encode_ogg(in, out, channels, rate);
        if (out && fclose(out))
            ok = 0;
    } else {
        ok = 0;
    }
    fclose(in);
    return ok;
}

/* Calls fn with the two paths as C strings. */
static jboolean call_with_paths(JNIEnv *env, jstring a, jstring b, int (*fn)(const char *, const char *))
{
    const char *path_a = (*env)->GetStringUTFChars(env, a, NULL);
    const char *path_b = (*env)->GetStringUTFChars(env, b, NULL);
    int ok = fn(path_a, path_b);
    (*env)->ReleaseStringUTFChars(env, a, path_a);
    (*env)->ReleaseStringUTFChars(env, b, path_b);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvavia_voice_helpers_NativeWrapper_nativeUnpackFiles(JNIEnv *env, jclass cls, jstring pak, jstring destDir)
{
    return call_with_paths(env, pak, destDir, unpack);
}

JNIEXPORT jboolean JNICALL
Java_com_cyvavia_voice_helpers_NativeWrapper_nativePackFiles(JNIEnv *env, jclass cls, jstring pak, jobjectArray files)
{
    jclass file_class = (*env)->FindClass(env, "java/io/File");
    jmethodID get_path = (*env)->GetMethodID(env, file_class, "getAbsolutePath", "()Ljava/lang/String;");
    jmethodID get_name = (*env)->GetMethodID(env, file_class, "getName", "()Ljava/lang/String;");
    jsize count = (*env)->GetArrayLength(env, files);
    const char *pak_path = (*env)->GetStringUTFChars(env, pak, NULL);

    FILE *out = fopen(pak_path, "wb");
    int ok = out && fwrite(PAK_MAGIC, 1, 4, out) == 4 && write_le(out, 4, (unsigned long) count);
    for (jsize i = 0; ok && i < count; i++) {
        jobject file = (*env)->GetObjectArrayElement(env, files, i);
        jstring path = (*env)->CallObjectMethod(env, file, get_path);
        jstring name = (*env)->CallObjectMethod(env, file, get_name);
        const char *c_path = (*env)->GetStringUTFChars(env, path, NULL);
        const char *c_name = (*env)->GetStringUTFChars(env, name, NULL);
        ok = pack_entry(out, c_path, c_name);
        (*env)->ReleaseStringUTFChars(env, path, c_path);
        (*env)->ReleaseStringUTFChars(env, name, c_name);
        (*env)->DeleteLocalRef(env, file);
        (*env)->DeleteLocalRef(env, path);
        (*env)->DeleteLocalRef(env, name);
    }
    if (out && fclose(out))
        ok = 0;
    if (!ok)
        remove(pak_path);
    (*env)->ReleaseStringUTFChars(env, pak, pak_path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_cyvavia_voice_helpers_NativeWrapper_nativeConvertToOgg(JNIEnv *env, jclass cls, jstring src, jstring dst)
{
    return call_with_paths(env, src, dst, convert);
}
