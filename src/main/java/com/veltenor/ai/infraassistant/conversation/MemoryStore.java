/*
 * Serves langchain4j chat memory from a Caffeine cache keyed by conversation ID, loading history
 * from ConversationService on a miss. The memory ID must be a RequestContext. updateMessages only
 * overwrites the cached list and deleteMessages only evicts it, so neither touches the database.
 */
package com.veltenor.ai.infraassistant.conversation;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.veltenor.ai.RequestContext;

import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.store.memory.chat.ChatMemoryStore;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MemoryStore implements ChatMemoryStore {

  private Cache<UUID, List<ChatMessage>> memory;
  private ConversationService conversationService;
  private int tokenLimit;

  public MemoryStore(final ConversationService conversationService, final int tokenLimit) {
    this.conversationService = conversationService;
    this.tokenLimit = tokenLimit;
    // Entries expire 10 minutes after last access, and at most 100 conversations are kept; an
    // evicted conversation is reloaded on next use.
    this.memory = Caffeine.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES).maximumSize(100).build();
  }

  @Override
  public List<ChatMessage> getMessages(final Object memoryId) {
    final RequestContext context = (RequestContext) memoryId;
    // cleanUp runs pending cache maintenance, such as removing expired entries, before the lookup.
    memory.cleanUp();
    // Returns an unmodifiable copy, so callers cannot alter the cached list.
    return List.copyOf(memory.get(context.conversationId(), key -> conversationService.getCacheableMessages(context, tokenLimit)));
  }

  @Override
  public void updateMessages(final Object memoryId, final List<ChatMessage> messages) {
    final RequestContext context = (RequestContext) memoryId;
    memory.put(context.conversationId(), messages);
  }

  @Override
  public void deleteMessages(final Object memoryId) {
    final RequestContext context = (RequestContext) memoryId;
    memory.invalidate(context.conversationId());
  }
}
