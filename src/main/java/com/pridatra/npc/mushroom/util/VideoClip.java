package com.pridatra.npc.mushroom.util;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Muxes a made video with background music.
 */
public class VideoClip {

    /**
     * Writes to out an MP4 holding the video track of paths[0] and the audio track of paths[1]
     * (AAC in MP4), both whole.
     */
    public static void videoMerge(String[] paths, String out) throws IOException {
        FileDataSourceImpl video = new FileDataSourceImpl(paths[0]);
        FileDataSourceImpl audio = new FileDataSourceImpl(paths[1]);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            Movie movie = new Movie();
            for (Track track : MovieCreator.build(video).getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    movie.addTrack(track);
                }
            }
            for (Track track : MovieCreator.build(audio).getTracks()) {
                if ("soun".equals(track.getHandler())) {
                    movie.addTrack(track);
                }
            }
            // Chunks of about 2 s; the default fragmenter leaves a video shorter than that empty.
            DefaultMp4Builder builder = new DefaultMp4Builder();
            builder.setFragmenter(new DefaultFragmenterImpl(2));
            Container container = builder.build(movie);
            container.writeContainer(fos.getChannel());
        } finally {
            fos.close();
            video.close();
            audio.close();
        }
    }
}
