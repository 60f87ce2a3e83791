-- Conversations with the assistant, their messages, the messages' contents and tool calls, and the
-- AI provider settings. Child rows go with their parent (ON DELETE CASCADE) because the
-- repositories delete in bulk, which skips JPA cascades.

CREATE TABLE conversations (
    id          UUID PRIMARY KEY,
    subject_id  UUID NOT NULL,
    title       TEXT NOT NULL,
    created_at  TIMESTAMPTZ NOT NULL,
    updated_at  TIMESTAMPTZ NOT NULL
);

CREATE INDEX conversations_subject_id_idx ON conversations (subject_id);

CREATE TYPE message_sender AS ENUM ('USER', 'ASSISTANT');

CREATE TABLE messages (
    id                    UUID PRIMARY KEY,
    conversation_id       UUID NOT NULL REFERENCES conversations (id) ON DELETE CASCADE,
    sender                message_sender NOT NULL,
    start_timestamp       TIMESTAMPTZ NOT NULL,
    stop_timestamp        TIMESTAMPTZ,
    input_token_count     INTEGER,
    output_token_count    INTEGER,
    cached_token_count    INTEGER,
    reasoning_token_count INTEGER,
    parent_message_id     UUID REFERENCES messages (id) ON DELETE CASCADE
);

CREATE INDEX messages_conversation_id_idx ON messages (conversation_id, start_timestamp);

CREATE TABLE message_contents (
    id            UUID PRIMARY KEY,
    message_id    UUID NOT NULL REFERENCES messages (id) ON DELETE CASCADE,
    content_index INTEGER NOT NULL,
    kind          TEXT NOT NULL CHECK (kind IN ('MARKDOWN', 'TABLE', 'PQL')),
    content       TEXT NOT NULL
);

CREATE TABLE message_tool_calls (
    id                  UUID PRIMARY KEY,
    message_id          UUID NOT NULL REFERENCES messages (id) ON DELETE CASCADE,
    tool_call_index     INTEGER NOT NULL,
    parent_tool_call_id UUID REFERENCES message_tool_calls (id) ON DELETE CASCADE,
    request_id          TEXT,
    name                TEXT NOT NULL,
    input               TEXT,
    output              TEXT,
    start_timestamp     TIMESTAMPTZ,
    stop_timestamp      TIMESTAMPTZ
);

CREATE TABLE ai_provider_settings (
    id         UUID PRIMARY KEY,
    provider   TEXT NOT NULL CHECK (provider IN ('OPENAI', 'AZURE_OPEN_AI')),
    llm_url    TEXT NOT NULL,
    api_key    TEXT NOT NULL,
    created_at TIMESTAMPTZ NOT NULL
);
