/*
 * Keeps one MediaPlayer in m_player, shared by every callback. setVideo creates and starts it, and
 * the surface callbacks attach or detach its display. onCompletion clears the field, after which
 * pause, resume and the surface callbacks do nothing.
 */
package com.at.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays an asset's movie over the game. Playback starts in setVideo and the picture shows once the
 * surface exists. When playback completes, the player is released and the listener is called once.
 */
public class Video extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener
{
	public interface OnFinishListener
	{
		void onVideoFinish();
	}
	
	private MediaPlayer m_player = null;
	private OnFinishListener m_listener = null;
	
	public Video(Context context)
	{
		super(context);
		// Registers for surface callbacks in the constructor, before any surface exists, so
		// surfaceCreated cannot be missed.
		getHolder().addCallback(this);
	}
	
	public void setOnFinishListener(OnFinishListener listener)
	{
		m_listener = listener;
	}
	
	public void setVideo(AssetFileDescriptor assetFile) throws IOException
	{
		m_player = new MediaPlayer();
		m_player.setOnCompletionListener(this);
		try {
			m_player.setDataSource(assetFile.getFileDescriptor(), assetFile.getStartOffset(), assetFile.getLength());
		} finally {
			// Closed in finally, so the descriptor is closed whether or not setDataSource throws.
			assetFile.close();
		}
		// prepare blocks until the media is ready and throws IOException if it cannot be read, so
		// start only runs on a prepared player.
		m_player.prepare();
		m_player.start();
	}
	
	public void pause()
	{
		if (m_player != null && m_player.isPlaying())
			m_player.pause();
	}
	
	public void resume()
	{
		if (m_player != null && !m_player.isPlaying())
			m_player.start();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (m_player != null)
			m_player.setDisplay(holder);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (m_player != null)
			m_player.setDisplay(null);
	}
	
	@Override
	public void onCompletion(MediaPlayer player)
	{
		player.release();
		// Clearing the field makes later pause and resume calls no-ops instead of calls on a
		// released player.
		m_player = null;
		if (m_listener != null)
			m_listener.onVideoFinish();
	}
}
